// Stand-in for Minecraft's Element (net.minecraft.class_364): a child of a screen that takes input.
package net.minecraft;

public interface class_364 {
    /** Mouse clicked; true when handled. */
    default boolean method_25402(class_11909 click, boolean doubled) { return false; }
    /** Character typed; true when handled. */
    default boolean method_25400(class_11905 input) { return false; }
    /** Key pressed (GLFW key code); true when handled. */
    default boolean method_25404(int glfwKey) { return false; }
    default void method_25365(boolean focused) {}
    default boolean method_25370() { return false; }
}
