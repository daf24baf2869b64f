// Stand-in for Minecraft's Window (net.minecraft.class_1041): the GLFW window handle and its fixed size.
package net.minecraft;

public class class_1041 {
    /** Window size in pixels; the GUI is drawn at scale 2, so the GUI is 427x240. */
    public static final int WIDTH = 1708, HEIGHT = 960, SCALE = 2;

    private final long handle;

    /** handle 0 means there is no window (unit tests). */
    public class_1041(long handle) { this.handle = handle; }

    public long method_4490() { return handle; }
}
