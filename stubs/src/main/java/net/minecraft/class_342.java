// Stand-in for Minecraft's TextFieldWidget (net.minecraft.class_342): a one-line text field; typing appends at the end.
package net.minecraft;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 renderer;
    private String text = "";
    private int maxLength = 32;
    private String suggestion;
    private Consumer<String> listener;
    private boolean drawsBackground = true;

    public class_342(class_327 renderer, int x, int y, int w, int h, class_2561 message) {
        super(x, y, w, h, message);
        this.renderer = renderer;
    }

    /** Max length; longer text is cut. */
    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) method_1852(text.substring(0, max));
    }

    /** Grey hint shown while the field is empty; null clears it. */
    public void method_1887(String suggestion) { this.suggestion = suggestion; }

    /** Change listener, called with the new text on every change. */
    public void method_1863(Consumer<String> listener) { this.listener = listener; }

    public String method_1882() { return text; }

    public void method_1852(String s) {
        text = s.length() > maxLength ? s.substring(0, maxLength) : s;
        if (listener != null) listener.accept(text);
    }

    /** Whether the field draws its box (the chat field does not). */
    public void method_1858(boolean drawsBackground) { this.drawsBackground = drawsBackground; }

    /** Cursor to the end: the stand-in's cursor is always at the end, so nothing moves. */
    public void method_1872(boolean shift) {}

    /** Char typed: appended when focused and active, within the max length. */
    @Override
    public boolean method_25400(class_11905 input) {
        if (!method_25370() || !field_22763 || !field_22764) return false;
        int cp = input.codepoint();
        if (cp < 32 || cp == 127 || cp == '§') return false;
        String add = Character.toString(cp);
        if (text.length() + add.length() <= maxLength) method_1852(text + add);
        return true;
    }

    /** Backspace removes the last character. */
    @Override
    public boolean method_25404(int glfwKey) {
        // Only Backspace works here; Minecraft also handles arrows, Delete, Home, End and Ctrl
        // shortcuts.
        if (!method_25370() || !field_22763 || glfwKey != GLFW.GLFW_KEY_BACKSPACE) return false;
        if (!text.isEmpty()) method_1852(text.substring(0, text.offsetByCodePoints(text.length(), -1)));
        return true;
    }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        if (drawsBackground) {
            ctx.method_25294(x, y, x + w, y + h, method_25370() ? 0xFFFFFFFF : 0xFFA0A0A0);
            ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF000000);
            x += 4;
            y += (h - 8) / 2;
        }
        int room = w - 8 - class_327.CHAR_W;
        String shown = text;
        // Long text scrolls so its end stays visible.
        while (!shown.isEmpty() && renderer.method_1727(shown) > room) shown = shown.substring(shown.offsetByCodePoints(0, 1));
        ctx.method_51433(renderer, shown, x, y, 0xFFE0E0E0, true);
        int end = x + renderer.method_1727(shown);
        // Only while empty here; Minecraft draws the suggestion after any text when the cursor is
        // at the end.
        if (text.isEmpty() && suggestion != null) ctx.method_51433(renderer, suggestion, end, y, 0xFF808080, true);
        if (method_25370() && System.currentTimeMillis() / 300 % 2 == 0) ctx.method_51433(renderer, "_", end, y, 0xFFE0E0E0, true);
    }

    @Override
    protected void method_47399(class_6382 output) {}
}
