// Stand-in for Minecraft's ClickableWidget (net.minecraft.class_339): a rectangle with a message that takes clicks.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x, y;
    protected int width, height;
    private class_2561 message;
    /** Visible and active (clickable) flags. */
    public boolean field_22764 = true, field_22763 = true;
    private boolean hovered, focused;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** Render: updates the hover state from the mouse position, then draws the widget when visible. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        hovered = method_25405(mouseX, mouseY);
        method_48579(ctx, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 ctx, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 output);

    /** Called when the widget is clicked. */
    public void method_25348(class_11909 click, boolean doubled) {}

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (!field_22763 || !field_22764 || click.button() != 0 || !method_25405(click.x(), click.y())) return false;
        // No click sound plays here, unlike Minecraft.
        method_25348(click, doubled);
        return true;
    }

    /** Whether the point lies inside the widget. */
    public boolean method_25405(double px, double py) {
        // Active and visible are not checked here, unlike Minecraft's isMouseOver.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public boolean method_49606() { return hovered; }
    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public class_2561 method_25369() { return message; }
    public void method_48229(int x, int y) { this.x = x; this.y = y; }
    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }
}
