// Stand-in for Minecraft's SignedMessage (net.minecraft.class_7471): a player's chat message (signature not modelled).
package net.minecraft;

public final class class_7471 {
    private final class_2561 content;

    public class_7471(class_2561 content) {
        this.content = content;
    }

    /** getContent() */
    public class_2561 method_46291() {
        return content;
    }
}
