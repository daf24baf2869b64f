// Stand-in for Minecraft's PlayerListEntry (net.minecraft.class_640): one player in the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/**
 * Holds only the profile; Minecraft's entry also has latency and game mode.
 */
public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile() */
    public GameProfile method_2966() {
        return profile;
    }
}
