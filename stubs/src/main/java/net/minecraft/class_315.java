// Stand-in for Minecraft's GameOptions (net.minecraft.class_315): the mod only passes it to the Controls screen.
package net.minecraft;

/**
 * Empty here; Minecraft's GameOptions holds every option and key binding.
 */
public class class_315 {
}
