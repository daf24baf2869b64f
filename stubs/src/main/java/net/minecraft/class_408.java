// Stand-in for Minecraft's ChatScreen (net.minecraft.class_408): the chat field at the bottom; Enter says the line.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_408 extends class_437 {
    /** The chat field (the mod's mixin shadows it). */
    protected class_342 field_2382;
    private final String initialText;

    /** draft: whether the text is a kept draft; the stand-in keeps no drafts. */
    public class_408(String initialText, boolean draft) {
        super(class_2561.method_43470("Chat"));
        this.initialText = initialText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(initialText);
        method_37063(field_2382);
        method_48265(field_2382);
    }

    @Override
    public void method_25432() {}

    /** Enter: a non-blank line is said by the player (the server echoes it back as signed chat); the screen closes. */
    @Override
    public boolean method_25404(int glfwKey) {
        if (glfwKey != GLFW.GLFW_KEY_ENTER && glfwKey != GLFW.GLFW_KEY_KP_ENTER) return super.method_25404(glfwKey);
        String line = field_2382.method_1882().trim();
        class_634 network = field_22787.method_1562();
        if (!line.isEmpty() && network != null && field_22787.field_1724 != null) {
            // Lines starting with / go out as chat here; Minecraft runs them as commands and keeps
            // a sent history.
            network.onChatMessage(field_22787.field_1724.method_7334(), line);
        }
        if (field_22787.field_1755 == this) field_22787.method_1507(null);
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    /** The chat screen leaves the game undimmed. */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {}

    @Override
    public boolean method_25421() { return false; }
}
