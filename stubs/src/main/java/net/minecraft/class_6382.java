// Stand-in for Minecraft's NarrationMessageBuilder (net.minecraft.class_6382); the stand-in narrates nothing.
package net.minecraft;

/**
 * Empty here; Minecraft's builder has methods to add narration parts.
 */
public interface class_6382 {}
