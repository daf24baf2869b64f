// Stand-in for Minecraft's MessageType (net.minecraft.class_2556): only its Parameters are used.
package net.minecraft;

public final class class_2556 {
    private class_2556() {}

    /** Parameters: the sender's display name. */
    public record class_7602(class_2561 name) {
    }
}
