// Stand-in for Minecraft's InGameHud (net.minecraft.class_329): the chat HUD and the action bar.
package net.minecraft;

public class class_329 {
    private final class_338 chat = new class_338();
    private class_2561 overlay;

    /** getChatHud() */
    public class_338 method_1743() {
        return chat;
    }

    /** Shows text in the action bar. */
    public void setOverlayMessage(class_2561 text) {
        overlay = text;
        System.out.println("[action bar] " + class_338.visible(text.getString()));
    }

    /** The action-bar text, null when none was shown. */
    public class_2561 overlayMessage() {
        return overlay;
    }
}
