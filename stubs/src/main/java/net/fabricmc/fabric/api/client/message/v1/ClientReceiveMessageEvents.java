// Stand-in for Fabric API's ClientReceiveMessageEvents: a listener returning false keeps a message out of the chat.
package net.fabricmc.fabric.api.client.message.v1;

import java.time.Instant;

import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_7471;

public final class ClientReceiveMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> (message, signed, sender, params, time) ->
        listeners.stream().allMatch(l -> l.allowReceiveChatMessage(message, signed, sender, params, time)));

    public static final Event<AllowGame> ALLOW_GAME = new Event<>(listeners -> (message, overlay) ->
        listeners.stream().allMatch(l -> l.allowReceiveGameMessage(message, overlay)));

    private ClientReceiveMessageEvents() {
    }

    public interface AllowChat {
        boolean allowReceiveChatMessage(class_2561 message, class_7471 signedMessage, GameProfile sender,
                                        class_2556.class_7602 params, Instant receptionTimestamp);
    }

    public interface AllowGame {
        boolean allowReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
