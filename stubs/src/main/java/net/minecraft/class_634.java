// Stand-in for Minecraft's ClientPlayNetworkHandler (net.minecraft.class_634): the player list and incoming messages.
package net.minecraft;

import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

/**
 * Only ALLOW_CHAT and ALLOW_GAME fire here; Fabric's MODIFY_GAME, CHAT, GAME and canceled events
 * never run.
 */
public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> players = new LinkedHashMap<>();

    public class_634(class_310 client) {
        this.client = client;
    }

    /** getPlayerList() */
    public Collection<class_640> method_2880() {
        return players.values();
    }

    /** A player joined the tab list. */
    public void addPlayer(GameProfile profile) {
        players.put(profile.id(), new class_640(profile));
    }

    /**
     * A signed chat message from a player. As in Minecraft, the line is the "chat.type.text"
     * decoration "<name> text", made of its parts: the name prefix and the message content.
     */
    public void onChatMessage(GameProfile sender, String text) {
        class_7471 signed = new class_7471(class_2561.method_43470(text));
        class_2556.class_7602 params = new class_2556.class_7602(class_2561.method_43470(sender.name()));
        class_2561 line = class_2561.method_43473().method_10852(class_2561.method_43470("<" + params.name().getString() + "> "))
                .method_10852(signed.method_46291().method_27661());
        if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker()
                .allowReceiveChatMessage(line, signed, sender, params, Instant.now()))
            client.field_1705.method_1743().method_1812(line);
    }

    /** An unsigned (system or plugin) message; overlay ones go to the action bar. */
    public void onGameMessage(class_2561 message, boolean overlay) {
        if (!ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay)) return;
        if (overlay) client.field_1705.setOverlayMessage(message);
        else client.field_1705.method_1743().method_1812(message);
    }
}
