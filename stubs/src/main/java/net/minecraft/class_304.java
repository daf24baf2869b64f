// Stand-in for Minecraft's KeyBinding (net.minecraft.class_304): a named key that queues presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private int key;
    private boolean held;
    private int presses;

    /** Keyboard keys only; the type and category are not needed by the stand-in. */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.key = code;
        // Duplicate translation keys both stay listed here; Minecraft's KeyBinding stores bindings
        // in a map by translation key.
        ALL.add(this);
    }

    /** wasPressed(): consumes one queued press. */
    public boolean method_1436() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** isPressed(): the key is held. */
    public boolean method_1434() {
        return held;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    /** The GLFW key code, -1 when unbound. */
    public int boundKey() {
        return key;
    }

    public void setBoundKey(int glfwKey) {
        key = glfwKey;
        held = false;
    }

    /** Every binding made so far, in creation order. */
    public static List<class_304> all() {
        return Collections.unmodifiableList(ALL);
    }

    /** A key went down or up: every binding on that key follows it, and a down queues a press. */
    public static void onKey(int glfwKey, boolean down) {
        if (glfwKey == -1) return;
        for (class_304 k : ALL) {
            if (k.key != glfwKey) continue;
            k.held = down;
            if (down) k.presses++;
        }
    }

    /** Category: the heading the binding is listed under. */
    public record class_11900(class_2960 id) {
    }
}
