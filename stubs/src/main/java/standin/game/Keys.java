// Stand-in internals: GLFW key names (GLFW_KEY_<NAME>) <-> key codes, for the console and the controls screen.
package standin.game;

import java.lang.reflect.Field;

import org.lwjgl.glfw.GLFW;

public final class Keys {
    private Keys() {}

    /** GLFW key code for a name such as TAB, ENTER, V, 5 or F8; -1 when there is none. */
    public static int code(String name) {
        try {
            return GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /** Name of a GLFW key code, "NONE" for -1 (unbound). */
    public static String name(int code) {
        if (code < 0) return "NONE";
        for (Field f : GLFW.class.getFields()) {
            try {
                if (f.getName().startsWith("GLFW_KEY_") && !f.getName().equals("GLFW_KEY_LAST") && f.getInt(null) == code) {
                    return f.getName().substring(9);
                }
            } catch (ReflectiveOperationException e) {
                // not an int constant
            }
        }
        return "KEY" + code;
    }
}
