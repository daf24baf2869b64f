package me.valdedex.chattranslatorplus.client;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.valdedex.chattranslatorplus.client.api.APIManager;
import me.valdedex.chattranslatorplus.client.api.TranslationAPI;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;

// Registers ALLOW_CHAT (signed messages) and ALLOW_GAME (unsigned / system messages)
// and rebuilds the message tree so the translation replaces the original text,
// with the original shown in a hover tooltip.
@Environment(EnvType.CLIENT)
public class IncomingTranslator {

    // Guard: true while we are injecting a translated message back into the chat,
    // so we don't re-translate our own injections.
    private static final AtomicBoolean adding = new AtomicBoolean(false);

    // ── ordering queue ─────────────────────────────────────────────────────
    private static final AtomicInteger            SEQ         = new AtomicInteger(0);
    /**
     * Index of the next sequence number to hand to the chat; every slot below it has already been
     * added or force-drained.
     */
    private static       int                      nextSeq     = 0;
    /**
     * Messages finished out of order wait here keyed by sequence; the TreeMap keeps the
     * force-drain in ascending order.
     */
    private static final TreeMap<Integer, class_2561> readyToAdd = new TreeMap<>();
    /**
     * Time the queue last advanced; a gap over STALE_MS triggers the force-drain in enqueue.
     */
    private static       long                     lastAdvanceMs = System.currentTimeMillis();
    private static final long                     STALE_MS      = 5_000L;

    // Dedup: recently seen message strings to avoid re-translating re-rendered packets.
    // Keyed by message string, value is when it was last recorded (millis).
    @SuppressWarnings("serial")
    private static final Map<String, Long> recentlySeen = new LinkedHashMap<>() {
        // Capped at 60 keys; once a 61st key is added, the least recently inserted one is dropped,
        // so a line not seen for a while can pass as new.
        @Override protected boolean removeEldestEntry(Map.Entry<String,Long> e) { return size() > 60; }
    };

    public static void register() {
        // ── Signed chat ────────────────────────────────────────────────────
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, ts) -> {
            if (!TranslatorConfig.get().translateIncoming) return true;
            // Messages our own enqueue re-adds come back through this event; letting them through
            // avoids a translate loop.
            if (adding.get()) return true;

            class_310 mc = class_310.method_1551();
            // Skip messages sent by the local player, matched by UUID.
            if (mc.field_1724 != null && sender != null && sender.id().equals(mc.field_1724.method_5667()))
                return true;

            String content = signedMessage != null
                    ? signedMessage.method_46291().getString()
                    : message.getString();

            // Blank lines and lines that look like commands are shown unchanged.
            if (content.isBlank() || content.startsWith("/")) return true;
            if (isDuplicate(content)) return true;

            // Claim a sequence slot immediately so ordering is fixed.
            int seq = SEQ.getAndIncrement();
            // From here on the message only appears through enqueue, so every path after this must
            // enqueue seq exactly once or the queue stalls until STALE_MS.
            translateAndReplace(message, content, seq);
            return false; // we handle the re-add
        });

        // ── Unsigned / game chat ───────────────────────────────────────────
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Action-bar (overlay) messages are never translated.
            if (!TranslatorConfig.get().translateIncoming || overlay || adding.get()) return true;

            String full = message.getString();
            if (full.isBlank() || full.startsWith("/")) return true;

            // Skip the player's own messages ("<own name> ... : msg").
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                String own = mc.field_1724.method_7334().name();
                int ni = full.indexOf(own);
                // Own-message check is by name text: the name followed anywhere later by ": "
                // counts, so a system line quoting the name can also be skipped.
                if (ni != -1 && full.indexOf(": ", ni) != -1) return true;
            }

            if (isDuplicate(full)) return true;

            // Clickable messages are never rewritten, only queued in order, so their click actions
            // stay as sent.
            if (hasClickEvent(message)) {
                int seq = SEQ.getAndIncrement();
                mc.execute(() -> enqueue(seq, message, mc));
                return false;
            }

            String content = extractContent(full, message);
            if (content.isBlank()) {
                // Nothing to translate — add immediately, still in sequence.
                int seq = SEQ.getAndIncrement();
                mc.execute(() -> enqueue(seq, message, mc));
                return false;
            }

            int seq = SEQ.getAndIncrement();
            translateAndReplace(message, content, seq);
            return false;
        });
    }

    // ── core logic ─────────────────────────────────────────────────────────

    // Translates the message content and re-adds through the ordering queue.
    // seq is the slot claimed before the async call so final order is stable.
    private static void translateAndReplace(class_2561 original, String content, int seq) {
        TranslatorConfig cfg        = TranslatorConfig.get();
        // Falls back to "it" when no target language is set.
        String           targetLang = cfg.incomingTargetLang.isBlank() ? "it" : cfg.incomingTargetLang;
        TranslationAPI api = APIManager.getSelected();

        // Strip leading whitespace for the API call.
        String stripped = content.stripLeading();
        // Leading whitespace, kept to re-center the translation. Example: "   Hi" gives origPad "
        // ".
        String origPad  = content.substring(0, content.length() - stripped.length());
        boolean centered = !origPad.isEmpty();

        // Characters above U+FFFF (emoji and other supplementary symbols) and § codes are removed
        // before sending.
        String cleanInput = stripFormattingCodes(stripHighUnicode(stripped));

        if (cleanInput.isBlank()) {
            // Fallback — re-add original through ordering queue.
            class_310 mc = class_310.method_1551();
            mc.execute(() -> enqueue(seq, original, mc));
            return;
        }

        api.translate(cleanInput, "auto", targetLang).thenAccept(translation -> {
            class_310 client = class_310.method_1551();
            client.execute(() -> {
                // With no chat HUD the original is still enqueued, so the seq slot is filled.
                if (client.field_1705 == null || client.field_1705.method_1743() == null) {
                    enqueue(seq, original, client);
                    return;
                }

                String cleanTrans = translation != null
                        ? stripFormattingCodes(stripHighUnicode(translation)) : "";

                class_2561 toShow;
                // Blank text, text starting "[" (treated as a failure marker) or text equal to the
                // input after normalize shows the original.
                if (cleanTrans.isBlank()
                        || cleanTrans.startsWith("[")
                        || normalize(cleanTrans).equals(normalize(cleanInput))) {
                    // Translation failed or same language — show original, just re-ordered.
                    toShow = original;
                } else {
                    String adjustedPad = origPad;
                    if (centered) {
                        // Re-center the translation using the original line's pixel width.
                        int spaceW = client.field_1772.method_1727(" ");
                        int origW  = client.field_1772.method_1727(cleanInput);
                        if (spaceW > 0 && origW > 0) {
                            int padPx   = client.field_1772.method_1727(origPad);
                            int chatW   = padPx * 2 + origW;
                            int transW  = client.field_1772.method_1727(cleanTrans);
                            // Pad spaces so both lines share a center. Example: padPx 20, origW
                            // 60, chatW 100, transW 40, spaceW 4 gives (100-40)/8 = 7 spaces.
                            int n       = Math.max(0, (chatW - transW) / (2 * spaceW));
                            adjustedPad = " ".repeat(n);
                        }
                    }

                    String fullTrans    = adjustedPad + cleanTrans;
                    toShow = rebuildWithTranslation(original, content, fullTrans);
                }

                enqueue(seq, toShow, client);
            });
        });
    }

    // Drains the ready queue in sequence order.
    // If a message is stuck (e.g. its translation never completes) the queue is
    // force-drained after STALE_MS to unblock newer messages.
    private static void enqueue(int seq, class_2561 msg, class_310 mc) {
        if (seq < nextSeq) {
            // A slot the valve below already skipped is added as soon as it arrives.
            addToChat(msg, mc);
            return;
        }
        // Slots that arrive ahead of nextSeq wait; only a contiguous run starting at nextSeq is
        // added.
        long now     = System.currentTimeMillis();
        // An idle queue starts its wait now, so a quiet chat does not count as being stuck.
        if (readyToAdd.isEmpty()) lastAdvanceMs = now;
        readyToAdd.put(seq, msg);
        boolean moved = false;

        while (readyToAdd.containsKey(nextSeq)) {
            addToChat(readyToAdd.remove(nextSeq++), mc);
            moved = true;
        }
        // lastAdvanceMs is only touched on progress, so a missing slot keeps aging until the valve
        // fires.
        if (moved) lastAdvanceMs = now;

        // Safety valve: if we've been stuck on the same seq for too long,
        // skip it and drain whatever is queued behind it.
        if (!readyToAdd.isEmpty() && (now - lastAdvanceMs) > STALE_MS) {
            // Force-add everything still in the map.
            readyToAdd.forEach((k, v) -> addToChat(v, mc));
            readyToAdd.clear();
            // Skips every slot claimed so far; their translations, if they finish later, are
            // added as they arrive.
            nextSeq = SEQ.get(); // reset to current so new messages work
            lastAdvanceMs = now;
        }
    }

    private static void addToChat(class_2561 msg, class_310 mc) {
        // Set around each add so the receive handlers pass our own re-adds through; finally
        // clears it even if the add throws.
        adding.set(true);
        try   { mc.field_1705.method_1743().method_1812(msg); }
        finally { adding.set(false); }
    }

    // ── tree rebuild ───────────────────────────────────────────────────────

    private static class_2561 rebuildWithTranslation(class_2561 original, String content, String translation) {
        class_2561 tooltip = class_2561.method_43470("Original:\n")
                .method_27692(class_124.field_1080)
                .method_10852(class_2561.method_43470(content).method_27692(class_124.field_1054));

        String full = original.getString();

        class_5250 copy = original.method_27661();
        // First try: replace the full content at the end of some sibling in a copy, leaving the
        // original tree untouched.
        if (replaceInTree(copy, content, translation, tooltip)) return copy;

        // Retry with only the part after the common word prefix of original and translation.
        String pfx         = commonPrefix(content, translation);
        String changedOrig = content.substring(pfx.length());
        String changedTrans = translation.substring(pfx.length());

        // Second try uses only the text after the shared word prefix, if at least 3 chars remain.
        if (changedOrig.length() >= 3) {
            copy = original.method_27661();
            if (replaceInTree(copy, changedOrig, changedTrans, tooltip)) return copy;
        }

        String searchContent = changedOrig.length() >= 3 ? changedOrig : content;
        String useTranslation = changedOrig.length() >= 3 ? changedTrans : translation;

        // Third try: locate by character offset in the flattened string across top-level siblings.
        int startPos = full.lastIndexOf(searchContent);
        if (startPos >= 0) {
            class_2561 built = positionReplace(original, startPos, startPos + searchContent.length(), useTranslation, tooltip);
            if (built != null) return built;
        }

        // Last resort: append the translation after the original line.
        return original.method_27661().method_10852(
                class_2561.method_43470("  → " + translation)
                        .method_10862(class_2583.field_24360
                                .method_36139(0x778899)
                                .method_10949(new class_2568.class_10613(tooltip))));
    }

    /**
     * Rebuilds top-level siblings, replacing [startPos, endPos) with the translation in the style
     * of the first sibling it touches. Returns null if the range touches no sibling.
     */
    private static class_2561 positionReplace(class_2561 original, int startPos, int endPos, String translation, class_2561 tooltip) {
        // The root's own text comes first in the flattened string, before its siblings.
        class_5250  result   = original.method_27662().method_10862(original.method_10866());
        int         pos      = result.getString().length();
        boolean     added    = false;

        for (class_2561 sib : original.method_10855()) {
            String s      = sib.getString();
            int    sStart = pos, sEnd = pos + s.length();
            pos = sEnd;

            if (sEnd <= startPos) {
                result.method_10852(sib.method_27661());
            } else if (sStart >= endPos) {
                // Siblings after the range are kept only once the replacement is in; siblings
                // partly inside the range after the first are dropped.
                if (added) result.method_10852(sib.method_27661());
            } else {
                if (!added) {
                    class_2583 style = sib.method_10866();
                    if (sStart < startPos)
                        result.method_10852(class_2561.method_43470(s.substring(0, startPos - sStart)).method_10862(style));
                    result.method_10852(class_2561.method_43470(translation).method_10862(style.method_10949(new class_2568.class_10613(tooltip))));
                    if (sEnd > endPos)
                        result.method_10852(class_2561.method_43470(s.substring(endPos - sStart)).method_10862(style));
                    added = true;
                }
            }
        }
        return added ? result : null;
    }

    private static boolean replaceInTree(class_5250 text, String content, String translation, class_2561 tooltip) {
        List<class_2561> siblings = text.method_10855();

        // Searched last sibling first, since chat content usually trails the sender prefix.
        for (int i = siblings.size() - 1; i >= 0; i--) {
            class_2561 sib = siblings.get(i);
            String sStr = sib.getString();

            if (sStr.endsWith(content)) {
                // Resolve the style of the sibling's last segment.
                final class_2583[] resolved = {sib.method_10866()};
                // Visits every styled segment; the last one visited wins, giving the style the
                // trailing text is drawn with.
                sib.method_27658((st, seg) -> { resolved[0] = st; return Optional.empty(); }, sib.method_10866());

                String before = sStr.substring(0, sStr.length() - content.length());
                class_5250 rep = class_2561.method_43473();
                if (!before.isEmpty())
                    rep.method_10852(class_2561.method_43470(before).method_10862(resolved[0]));
                rep.method_10852(class_2561.method_43470(translation)
                        .method_10862(resolved[0].method_10949(new class_2568.class_10613(tooltip))));
                // Mutates the list of the copy passed in; callers pass a fresh copy for each
                // attempt.
                siblings.set(i, rep);
                return true;
            }

            // Recurses depth-first into mutable children; the first match anywhere stops the
            // search.
            if (sib instanceof class_5250 mt && replaceInTree(mt, content, translation, tooltip))
                return true;
        }
        return false;
    }

    // ── content extraction ─────────────────────────────────────────────────

    private static String extractContent(String full, class_2561 original) {
        String clean = stripFormattingCodes(full);

        // Tried in this order, each at its last occurrence; the first giving more than 3 chars
        // that isn't a short bracketed tag wins. Example: "<Bob>: hi there" gives "hi there".
        String[] separators = {": ", " » ", "» ", " « ", "« ", " > ", "] "};
        for (String sep : separators) {
            int idx = clean.lastIndexOf(sep);
            if (idx != -1) {
                String c = clean.substring(idx + sep.length()).trim();
                if (c.length() > 3 && !isBracketedElement(c)) return c;
            }
        }
        // No separator matched: the whole line, without § codes, is translated.
        return clean;
    }

    private static boolean isBracketedElement(String s) {
        // Short tags like "[VIP]" are under 40 chars and are not message text.
        return s.startsWith("[") && s.endsWith("]") && s.length() < 40;
    }

    private static boolean hasClickEvent(class_2561 text) {
        if (text.method_10866().method_10970() != null) return true;
        for (class_2561 child : text.method_10855()) if (hasClickEvent(child)) return true;
        return false;
    }

    // ── helpers ────────────────────────────────────────────────────────────

    private static String stripFormattingCodes(String s) {
        return s == null ? "" : s.replaceAll("§[0-9a-fA-FklmnorxKLMNORX]", "");
    }

    private static String stripHighUnicode(String text) {
        if (text == null) return "";
        return text.codePoints().filter(cp -> cp <= 0xFFFF)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    // Common prefix of a and b, cut back to the last word boundary.
    private static String commonPrefix(String a, String b) {
        int len = Math.min(a.length(), b.length()), i = 0;
        while (i < len && a.charAt(i) == b.charAt(i)) i++;
        while (i > 0 && a.charAt(i-1) != ' ') i--;
        return a.substring(0, i);
    }

    private static boolean isDuplicate(String text) {
        String key  = text.trim();
        long   now  = System.currentTimeMillis();
        Long   last = recentlySeen.get(key);
        // Same trimmed text within 1500 ms is treated as a repeat; a repeat doesn't refresh its
        // timestamp.
        if (last != null && (now - last) < 1500L) return true;
        recentlySeen.put(key, now);
        return false;
    }

    private static String normalize(String s) {
        // Lowercase letters (of any script), digits and spaces only, so punctuation is removed.
        return s == null ? "" : s.trim().toLowerCase().replaceAll("[^\\p{L}\\p{N} ]", "").replaceAll("\\s+", " ");
    }
}
