// Stand-in for Minecraft's InputUtil (net.minecraft.class_3675): only the input types.
package net.minecraft;

public final class class_3675 {
    private class_3675() {}

    /** Type */
    public enum class_307 {
        field_1668, // KEYSYM
        field_1672, // SCANCODE
        field_1670  // MOUSE
    }
}
