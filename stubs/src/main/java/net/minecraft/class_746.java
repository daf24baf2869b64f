// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.class_746): the local player.
package net.minecraft;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

public class class_746 {
    private final class_310 client;
    private final GameProfile profile;

    public class_746(class_310 client, GameProfile profile) {
        this.client = client;
        this.profile = profile;
    }

    /** sendMessage(Text, overlay): shown locally, in the action bar or the chat. */
    public void method_7353(class_2561 text, boolean actionBar) {
        if (actionBar) client.field_1705.setOverlayMessage(text);
        else client.field_1705.method_1743().method_1812(text);
    }

    /** getUuid() */
    public UUID method_5667() {
        return profile.id();
    }

    /** getGameProfile() */
    public GameProfile method_7334() {
        return profile;
    }
}
