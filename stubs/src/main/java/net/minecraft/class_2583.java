// Stand-in for Minecraft's Style (net.minecraft.class_2583): immutable colour, bold, hover and click.
package net.minecraft;

public final class class_2583 {
    /** EMPTY: nothing set. */
    public static final class_2583 field_24360 = new class_2583(null, null, null, null);

    private final Integer color;
    private final Boolean bold;
    private final class_2568 hover;
    private final class_2558 click;

    private class_2583(Integer color, Boolean bold, class_2568 hover, class_2558 click) {
        this.color = color;
        this.bold = bold;
        this.hover = hover;
        this.click = click;
    }

    /** withColor(int rgb) */
    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb & 0xFFFFFF, bold, hover, click);
    }

    /** withColor(Formatting) */
    public class_2583 method_10977(class_124 formatting) {
        return new class_2583(formatting == null ? null : formatting.colorValue(), bold, hover, click);
    }

    /** withBold(Boolean) */
    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, bold, hover, click);
    }

    /** withHoverEvent(HoverEvent) */
    public class_2583 method_10949(class_2568 hover) {
        return new class_2583(color, bold, hover, click);
    }

    /** withClickEvent(ClickEvent) */
    public class_2583 method_10958(class_2558 click) {
        return new class_2583(color, bold, hover, click);
    }

    /** getClickEvent(), null when none. */
    public class_2558 method_10970() {
        return click;
    }

    /** The rgb colour, or null when unset. */
    public Integer color() {
        return color;
    }

    public boolean bold() {
        return Boolean.TRUE.equals(bold);
    }

    public class_2568 hoverEvent() {
        return hover;
    }

    /** This style with its unset values taken from parent. */
    public class_2583 withParent(class_2583 parent) {
        if (this == field_24360) return parent;
        if (parent == field_24360) return this;
        return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                hover != null ? hover : parent.hover, click != null ? click : parent.click);
    }
}
