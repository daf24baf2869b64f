/*
 * Feeds chat and game messages through the client's handler with incoming translation to Italian
 * switched on, then checks the chat lines that result. The client and its chat are shared by all
 * tests, so each test counts only lines added after its start. Per-text delays on the service let
 * tests make answers return out of order or outlast the queue's stale limit. await() keeps ticking
 * the client until the expected line count is reached.
 */
package me.valdedex.chattranslatorplus;

import static me.valdedex.chattranslatorplus.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_634;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.services.ServiceStandIn;

class IncomingTest {
    private class_634 server;
    /**
     * Chat size at test start. newLines() returns everything after this index.
     */
    private int before;

    @BeforeEach
    void enable() throws Exception {
        boot();
        TranslatorConfig cfg = config();
        cfg.translateIncoming = true;
        cfg.incomingTargetLang = "it";
        server = client.method_1562();
        before = chatLines().size();
    }

    @AfterEach
    void disable() {
        TranslatorConfig.get().translateIncoming = false;
        // Resets the service helper after each test, since slowDown changes it.
        ServiceStandIn.reset();
    }

    private List<String> newLines() {
        List<String> all = chatLines();
        // A view over the fresh list that chatLines() returns on each call.
        return all.subList(before, all.size());
    }

    private static List<String> hovers(class_2561 text) {
        List<String> out = new ArrayList<>();
        // Collects the text of each show-text hover met in the styles the visitor is given, in
        // visiting order. Returning empty gives the visitor no result to stop on.
        text.method_27658((style, s) -> {
            if (style.hoverEvent() instanceof class_2568.class_10613 show) out.add(show.value().getString());
            return java.util.Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    @Test
    void chatAndGameLinesAreTranslatedInPlaceWithTheOriginalOnHover() throws Exception {
        server.onChatMessage(class_310Profile("Alex"), "hello friend");
        // A server line made of parts, as servers send them.
        server.onGameMessage(class_2561.method_43473().method_10852(class_2561.method_43470("[Server] "))
            .method_10852(class_2561.method_43470("good night friends")), false);
        await(() -> newLines().size() == 2);
        // The [Server] prefix stays in front of the translated text, and the two lines keep their
        // arrival order.
        assertEquals(List.of("<Alex> ciao amico", "[Server] buono notte amici"), newLines());
        List<class_2561> lines = client.field_1705.method_1743().lines();
        // size - 2 is the chat line, because the game line arrived after it. Its hover holds the
        // untranslated message.
        assertEquals(List.of("Original:\nhello friend"), hovers(lines.get(lines.size() - 2)));
    }

    @Test
    void linesKeepTheirArrivalOrderWhenAnswersComeBackOutOfOrder() throws Exception {
        Thread.sleep(5100); // a chat quiet for longer than the queue's stale limit
        // Only this text's answer is delayed by 800 ms, so the second line's answer returns first.
        // The chat must still show them in the order received.
        ServiceStandIn.slowDown("where is the house", 800);
        server.onChatMessage(class_310Profile("Alex"), "where is the house");
        server.onChatMessage(class_310Profile("Alex"), "thanks friend");
        await(() -> newLines().size() == 2);
        assertEquals(List.of("<Alex> dove è il casa", "<Alex> grazie amico"), newLines());
    }

    @Test
    void aLineStillTranslatingWhenTheQueueGivesUpIsShownWhenItArrives() throws Exception {
        // A 7 s delay is past the queue's stale limit but within await's 10 s. The line is first
        // passed over, then shown on its own once it arrives.
        ServiceStandIn.slowDown("where is the water", 7000);
        server.onChatMessage(class_310Profile("Alex"), "where is the water");
        server.onChatMessage(class_310Profile("Alex"), "good morning");
        long giveUp = System.currentTimeMillis() + 5500; // past the queue's stale limit, with the client running
        await(() -> System.currentTimeMillis() > giveUp);
        server.onChatMessage(class_310Profile("Alex"), "goodbye friends");
        // The lines queued behind the slow one appear once the queue stops waiting for it.
        await(() -> newLines().size() == 2);
        assertEquals(List.of("<Alex> buono mattina", "<Alex> arrivederci amici"), newLines());
        // The late translation is added last, once its delay ends, rather than being dropped.
        await(() -> newLines().size() == 3);
        assertEquals("<Alex> dove è il acqua", newLines().get(2));
    }

    @Test
    void aLineTranslatedBetweenTwoNonLatinScriptsIsShownTranslated() throws Exception {
        // Both source and target are non-Latin (Cyrillic in, Greek out), and the translated line
        // must still replace the original.
        TranslatorConfig.get().incomingTargetLang = "el";
        server.onChatMessage(class_310Profile("Alex"), "привет друг");
        await(() -> newLines().size() == 1);
        assertEquals(List.of("<Alex> γεια φίλος"), newLines());
    }

    @Test
    void ownRepeatedClickableAndActionBarLinesStayAsTheyAre() throws Exception {
        server.onChatMessage(ME, "hello world");
        // true sends the text to the action bar. It must stay untranslated there and never enter
        // the chat.
        server.onGameMessage(class_2561.method_43470("hello dog"), true);
        class_2561 clickable = class_2561.method_43470("[Server] see you later")
            .method_10862(class_2583.field_24360.method_10958(new class_2558("open_url", "https://example.org")));
        server.onGameMessage(clickable, false);
        server.onChatMessage(class_310Profile("Alex"), "good game");
        server.onChatMessage(class_310Profile("Alex"), "good game");
        await(() -> newLines().size() == 4);
        // The repeat shows at once; the clickable line waits for its turn in the queue.
        assertEquals(List.of("<Steve> hello world", "<Alex> good game", "[Server] see you later", "<Alex> buono gioco"),
            newLines());
        assertEquals("hello dog", client.field_1705.overlayMessage().getString());
    }

    /**
     * Offline profile for the named sender. The name is what appears between < > in the chat line.
     */
    private static com.mojang.authlib.GameProfile class_310Profile(String name) {
        return net.minecraft.class_310.offlineProfile(name);
    }
}
