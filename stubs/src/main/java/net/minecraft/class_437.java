// Stand-in for Minecraft's Screen (net.minecraft.class_437): a full-window GUI holding child widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public abstract class class_437 {
    protected final class_2561 field_22785;
    public int field_22789, field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.field_22785 = title; }

    /** Called by the client when the screen is shown: sets client, size and renderer, then builds it. */
    public void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22793 = client.field_1772;
        field_22789 = width;
        field_22790 = height;
        // Rebuilt on every show; Minecraft builds once, then only repositions on later shows.
        method_41843();
    }

    /** Build the widgets. */
    protected void method_25426() {}

    /** Called when the screen is replaced or closed. */
    public void method_25432() {}

    /** Remove every child and build again. */
    protected void method_41843() {
        children.clear();
        focused = null;
        method_25426();
    }

    /** Background, then the visible children. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        method_25420(ctx, mouseX, mouseY, delta);
        for (class_364 c : List.copyOf(children)) {
            if (c instanceof class_339 w) w.method_25394(ctx, mouseX, mouseY, delta);
        }
    }

    /** Darkens the game behind the screen. */
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, field_22789, field_22790, 0x80101010);
    }

    /** Whether the game pauses while the screen is open. */
    public boolean method_25421() { return true; }

    /** Close (Escape): back to the game. */
    public void method_25419() { field_22787.method_1507(null); }

    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        if (focused == child) focused = null;
    }

    /** Initial focus. */
    protected void method_48265(class_364 child) { method_25395(child); }

    /** Focus this child (null clears focus). */
    public void method_25395(class_364 child) {
        if (focused != null) focused.method_25365(false);
        focused = child;
        if (child != null) child.method_25365(true);
    }

    public List<? extends class_364> method_25396() { return children; }

    /** Mouse scrolled; true when handled. */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) { return false; }

    /** Mouse clicked: the topmost child that takes the click gets it, and the focus. */
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Last-added child first here; Minecraft's ParentElement tries children in list order.
        for (int i = children.size() - 1; i >= 0; i--) {
            class_364 c = children.get(i);
            if (c.method_25402(click, doubled)) {
                if (children.contains(c)) method_25395(c);
                return true;
            }
        }
        return false;
    }

    /** Key pressed: Escape closes, other keys go to the focused child. */
    public boolean method_25404(int glfwKey) {
        // No shouldCloseOnEsc check or Tab focus moves here, unlike Minecraft.
        if (glfwKey == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(glfwKey);
    }

    /** Char typed: to the focused child. */
    public boolean method_25400(class_11905 input) {
        return focused != null && focused.method_25400(input);
    }
}
