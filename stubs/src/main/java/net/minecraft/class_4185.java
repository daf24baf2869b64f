// Stand-in for Minecraft's ButtonWidget (net.minecraft.class_4185): a plain button made through its builder.
package net.minecraft;

public class class_4185 extends class_339 {
    /** PressAction. */
    @FunctionalInterface
    public interface class_4241 { void onPress(class_4185 button); }

    private final class_4241 onPress;

    protected class_4185(int x, int y, int w, int h, class_2561 message, class_4241 onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /** Builder for a button with this label and action. */
    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    @Override
    public void method_25348(class_11909 click, boolean doubled) { onPress.onPress(this); }

    @Override
    protected void method_48579(class_332 ctx, int mouseX, int mouseY, float delta) {
        int x = method_46426(), y = method_46427(), w = method_25368(), h = method_25364();
        boolean lit = field_22763 && method_49606();
        // Drawn as plain filled rectangles, unlike Minecraft, which draws the button from sprite
        // textures.
        ctx.method_25294(x, y, x + w, y + h, lit ? 0xFFFFFFFF : 0xFF000000);
        ctx.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, !field_22763 ? 0xFF303030 : lit ? 0xFF7080A8 : 0xFF6B6B6B);
        ctx.method_27534(class_310.method_1551().field_1772, method_25369(), x + w / 2, y + (h - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /**
     * Narration is skipped here, unlike Minecraft, whose button adds its default narration.
     */
    @Override
    protected void method_47399(class_6382 output) {}

    /** ButtonWidget.Builder (default size 150x20). */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, w = 150, h = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Position and size. */
        public class_7840 method_46434(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public class_4185 method_46431() { return new class_4185(x, y, w, h, message, onPress); }
    }
}
