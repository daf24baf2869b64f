// Stand-in for Minecraft's HoverEvent (net.minecraft.class_2568): what a hovered text shows.
package net.minecraft;

public interface class_2568 {
    /** ShowText: a tooltip with a text. */
    record class_10613(class_2561 value) implements class_2568 {
    }
}
