// Stand-in for Minecraft's RenderTickCounter (net.minecraft.class_9779): the mod reads nothing from it.
package net.minecraft;

/**
 * No methods here; Minecraft's counter gives tick progress.
 */
public interface class_9779 {
    class_9779 ZERO = new class_9779() {};
}
