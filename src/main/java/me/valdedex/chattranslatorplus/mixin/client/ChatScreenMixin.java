/*
 * Adds a live translation preview to class_408. The method_25426 tail and the method_25432 head
 * both reset TranslationManager and clear this mixin's remembered text and Tab state. After each
 * method_25394, when the config is enabled, onRender copies pending push-to-talk text into
 * field_2382 and forwards changed input to TranslationManager. It also applies the translation
 * when Tab goes down and draws an overlay above the field with an optional tone badge, the
 * name-highlighted translation and a Tab hint.
 */
package me.valdedex.chattranslatorplus.mixin.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.valdedex.chattranslatorplus.client.PushToTalkManager;
import me.valdedex.chattranslatorplus.client.TranslationManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_408.class)
public abstract class ChatScreenMixin {

    @Shadow protected class_342 field_2382;

    /**
     * Holds the Tab state from the previous frame, for press detection.
     */
    @Unique private boolean chattranslatorplus$tabWasDown = false;
    /**
     * Holds the text last passed to TranslationManager, so onInputChanged fires only when the
     * field's text differs from it.
     */
    @Unique private String  chattranslatorplus$lastText   = "";

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        TranslationManager.reset();
        chattranslatorplus$lastText   = "";
        chattranslatorplus$tabWasDown = false;
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void onRemoved(CallbackInfo ci) {
        TranslationManager.reset();
        chattranslatorplus$lastText   = "";
        chattranslatorplus$tabWasDown = false;
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void onRender(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (!TranslatorConfig.get().enabled) return;

        // Runs before the change check, so text inserted here is compared and forwarded in the
        // same frame.
        String pending = PushToTalkManager.consumePending();
        if (pending != null && !pending.isBlank() && field_2382 != null) {
            field_2382.method_1852(pending);
            field_2382.method_1872(false);
        }

        if (field_2382 != null) {
            String current = field_2382.method_1882();
            // E.g. if "hola" is unchanged on the next frame, no call is made, while typing "holas"
            // makes one call. An empty field just after init also makes no call, since lastText
            // starts as "".
            if (!current.equals(chattranslatorplus$lastText)) {
                chattranslatorplus$lastText = current;
                TranslationManager.onInputChanged(current);
            }
        }

        // Apply only on the frame Tab goes down, not while it is held.
        try {
            long window = class_310.method_1551().method_22683().method_4490();
            boolean tabDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_TAB) == GLFW.GLFW_PRESS;
            if (tabDown && !chattranslatorplus$tabWasDown) {
                chattranslatorplus$applyTranslation();
            }
            // Updated only when no exception is thrown, so a failed key read keeps the previous
            // state.
            chattranslatorplus$tabWasDown = tabDown;
        } catch (Exception ignored) {}

        String translation = TranslationManager.getCurrentTranslation();
        if (translation.isBlank()) return;
        try {
            chattranslatorplus$drawOverlay(context, translation);
        } catch (Exception ignored) {}
    }

    @Unique
    private void chattranslatorplus$drawOverlay(class_332 ctx, String translation) {
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;

        // When field_2382 is null, the overlay falls back to x 2, the screen width minus 4, and 14
        // above the screen bottom.
        int fieldX = field_2382 != null ? field_2382.method_46426() : 2;
        int fieldW = field_2382 != null ? field_2382.method_25368() : ((class_408) (Object) this).field_22789 - 4;
        int fieldY = field_2382 != null ? field_2382.method_46427() : ((class_408) (Object) this).field_22790 - 14;

        int textPad  = 4;
        int boxH     = 13;
        int boxY     = fieldY - boxH - 5;
        int textY    = boxY + 2;

        String tone = TranslationManager.getCurrentTone();
        // Two trailing spaces separate the badge from the translation.
        String badge = tone.isBlank() ? "" : "[" + tone + "]  ";
        String hint  = " [Tab]";
        int badgeW = tr.method_1727(badge);
        int hintW  = tr.method_1727(hint) + textPad;
        // The text gets the field width capped at 360, minus badge, hint and both paddings; e.g. a
        // 300-wide field with no badge and a 30-wide hint (34 with padding) leaves 300-0-34-8 =
        // 258.
        int maxTextW = Math.min(fieldW, 360) - badgeW - hintW - textPad * 2;

        String display = translation;
        // Drops one trailing character at a time until the text fits. If maxTextW is zero or less,
        // display becomes empty and only the ellipsis shows. The ellipsis is added after the fit
        // check.
        while (!display.isEmpty() && tr.method_1727(display) > maxTextW)
            display = display.substring(0, display.length() - 1);
        if (display.length() < translation.length()) display += "…";

        int displayW = tr.method_1727(display);
        // The hint width is counted even while pending, when the hint is not drawn.
        int boxW  = textPad + badgeW + displayW + hintW + textPad;
        int boxX  = fieldX;

        ctx.method_25294(boxX, boxY, boxX + boxW, boxY + boxH, 0xCC080814);
        ctx.method_25294(boxX, boxY, boxX + boxW, boxY + 1,    0xFF2244AA);

        int x = boxX + textPad;

        if (!tone.isBlank()) {
            ctx.method_51433(tr, badge, x, textY, 0xFF7799CC, false);
            x += badgeW;
        }

        // Gray while pending, red for text starting with "[", which applyTranslation also refuses,
        // and green otherwise.
        int color = TranslationManager.isPending() ? 0xFF777777
                : translation.startsWith("[")      ? 0xFFFF6666 : 0xFF55FF55;

        class_2561 displayText = chattranslatorplus$buildHighlightedText(display, color);
        ctx.method_51439(tr, displayText, x, textY, color, false);

        if (!TranslationManager.isPending()) {
            ctx.method_51433(tr, hint, boxX + boxW - hintW, textY, 0xFFAABBFF, false);
        }
    }

    @Unique
    private class_2561 chattranslatorplus$buildHighlightedText(String text, int baseColor) {
        class_310 client = class_310.method_1551();
        class_634 handler = client.method_1562();

        if (handler == null) return class_2561.method_43470(text);

        List<String> names = new ArrayList<>();
        for (class_640 entry : handler.method_2880()) {
            String playerName = entry.method_2966().name();
            if (playerName != null && !playerName.isEmpty()) names.add(playerName);
        }
        if (names.isEmpty()) return class_2561.method_43470(text);

        // Longest first, so a longer name wins when several start at the same index.
        names.sort(Comparator.comparingInt(String::length).reversed());

        class_5250 result = class_2561.method_43473();
        int pos = 0;

        // Each pass takes the earliest match among all names; on a tie the longer name wins, since
        // it comes first and only a strictly smaller index replaces it. E.g. Alex and Al both
        // match "hi Alex" at 3, so the result is plain "hi " then bold "Alex". indexOf makes
        // matching case-sensitive.
        while (pos < text.length()) {
            int bestIdx = -1;
            String bestName = null;
            for (String name : names) {
                int idx = text.indexOf(name, pos);
                if (idx != -1 && (bestIdx == -1 || idx < bestIdx)) {
                    bestIdx = idx;
                    bestName = name;
                }
            }

            if (bestIdx == -1) {
                result.method_10852(class_2561.method_43470(text.substring(pos))
                        .method_10862(class_2583.field_24360.method_36139(baseColor)));
                break;
            }

            if (bestIdx > pos) {
                result.method_10852(class_2561.method_43470(text.substring(pos, bestIdx))
                        .method_10862(class_2583.field_24360.method_36139(baseColor)));
            }

            result.method_10852(class_2561.method_43470(text.substring(bestIdx, bestIdx + bestName.length()))
                    .method_10862(class_2583.field_24360.method_36139(0xFFAA00).method_10982(true)));

            // Resumes after the match, so matches never overlap.
            pos = bestIdx + bestName.length();
        }

        return result;
    }

    @Unique
    private void chattranslatorplus$applyTranslation() {
        String t = TranslationManager.getCurrentTranslation();
        // Blank text, the "..." placeholder and text starting with "[" are not applied.
        if (t.isBlank() || t.equals("...") || t.startsWith("[")) return;
        // There is no null check on field_2382 here; a throw is caught by the try around this call
        // in onRender.
        field_2382.method_1852(t);
        field_2382.method_1872(false);
        // Recording t stops the next frame from treating the applied translation as new input and
        // sending it to be translated again.
        chattranslatorplus$lastText = t;
        TranslationManager.reset();
    }
}
