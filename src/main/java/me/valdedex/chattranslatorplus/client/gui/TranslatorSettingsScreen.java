/*
 * Builds and draws a scrollable settings panel for chat translation and voice input, shown over a
 * parent screen that it returns to when closed. The constructor copies the stored config into
 * working selections. method_25426 then lays out every widget and label from top to bottom using
 * that state, shifting each one by scrollOffset, and many actions change state and call
 * method_41843 so the layout is built again. panelH() must add up the same heights the build step
 * uses, because visibleH(), maxScroll() and the scrollbar all depend on it. Labels are collected
 * in a list and drawn inside a clip region in method_25394, and hideOutOfBounds() switches off
 * widgets that fall outside the panel.
 */
package me.valdedex.chattranslatorplus.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.valdedex.chattranslatorplus.client.ApiStats;
import me.valdedex.chattranslatorplus.client.GuiStrings;
import me.valdedex.chattranslatorplus.client.LanguageList;
import me.valdedex.chattranslatorplus.client.TranslationManager;
import me.valdedex.chattranslatorplus.client.api.APIManager;
import me.valdedex.chattranslatorplus.client.api.GeminiAPI;
import me.valdedex.chattranslatorplus.client.api.TranslationAPI;
import me.valdedex.chattranslatorplus.client.api.stt.SpeechToTextAPI;
import me.valdedex.chattranslatorplus.client.api.stt.SttApiManager;
import me.valdedex.chattranslatorplus.client.audio.MicrophoneManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_458;
import net.minecraft.class_6382;

/**
 * Each small widget class below paints itself with filled rectangles. All of them except
 * ToneButton pass a click to a Runnable supplied by the build step, so what a button does is
 * decided where it is created.
 */
@Environment(EnvType.CLIENT)
public class TranslatorSettingsScreen extends class_437 {

    // ── Dimensions ─────────────────────────────────────────────────────────
    private static final int W    = 380;
    /**
     * PAD is the inner margin of the panel. fw() takes it off both sides, so at the full width of
     * 380 the fields are 352 px wide.
     */
    private static final int PAD  = 14;
    /**
     * COL is the column count of the API, STT and loaded-model grids, and rows are found by
     * ceiling division: for example, 7 entries give (7 + 2) / 3 = 3 rows.
     */
    private static final int COL  = 3;
    /**
     * panelH() and the build step both add these heights, so the two must keep counting the same
     * rows for scrolling to line up.
     */
    private static final int BTN_H = 16;
    private static final int FLD_H = 14;
    private static final int SEC_H = 12;
    /**
     * GAP follows each button or field row. SGAP is both the space before a section and the height
     * reserved for a one-line label.
     */
    private static final int GAP   = 6;
    private static final int SGAP  = 10;
    /**
     * LGAP is the tighter gap used only inside the tone grid, both between tiles and between rows.
     */
    private static final int LGAP  = 4;
    private static final int TCOL  = 4;

    // ── State ───────────────────────────────────────────────────────────────
    private final class_437 parent;
    /**
     * Working translation API id. isAI(), hasKey(), hasUrl() and the other switches read it to
     * decide which fields the build step adds.
     */
    private String selectedApi;
    /**
     * Text reported by the Gemini test and load buttons. It is cleared when another API is picked
     * and is drawn only while Gemini is selected.
     */
    private String statusMsg     = "";
    /**
     * Number of pixels the content is shifted up. The wheel handler keeps it within
     * 0..maxScroll(), and each build clamps it again.
     */
    private int    scrollOffset  = 0;

    /**
     * Model ids fetched by the load button. When the list is non-empty, the build step adds one
     * button per model and panelH() reserves their rows.
     */
    private final List<String> loadedModels = new ArrayList<>();

    // Selected language codes (updated by picker)
    private String selSrc, selTgt, selInTgt;

    // ── Widgets ─────────────────────────────────────────────────────────────
    private class_342 keyField;
    private class_342 urlField;
    private class_342 promptField;
    private class_342 modelField;

    // STT widgets
    private String selSttProvider;
    /**
     * Chosen mixer name. The empty string means the system default, matching the first entry of
     * micList.
     */
    private String selSttMic;
    /**
     * Cycle order for the microphone button: the empty default first, then whatever
     * MicrophoneManager reported.
     */
    private final List<String> micList = new ArrayList<>();
    private class_342 sttKeyField;

    /**
     * Kept so that hideOutOfBounds() can skip them, since they sit at a fixed place that does not
     * scroll.
     */
    private class_4185 saveBtn;
    private class_4185 closeBtn;

    // ── Label records ─────────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private record Lbl(String msg, int x, int y, int color, boolean sec) {}
    /**
     * Labels gathered during each build and drawn in method_25394. A true sec flag marks a section
     * heading, which gets an arrow and a rule. The list is cleared at the start of every build so
     * labels are not doubled.
     */
    private final List<Lbl> labels = new ArrayList<>();

    // ── API tile button ───────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private class ApiButton extends class_339 {
        /**
         * Compared with selectedApi on every draw, so the highlight follows the selection as soon
         * as it changes.
         */
        private final String   apiId;
        private final int      brandColor;
        private final Runnable action;

        ApiButton(int x, int y, int w, int h, String id, String name, int color, Runnable action) {
            super(x, y, w, h, class_2561.method_43470(name));
            this.apiId      = id;
            this.brandColor = color;
            this.action     = action;
        }

        @Override protected void method_47399(class_6382 output) {}
        /**
         * A click runs the action supplied by the build step, whatever the double-click flag says.
         */
        @Override public void method_25348(class_11909 click, boolean doubleClick) { action.run(); }

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            boolean sel = apiId.equals(selectedApi);

            // A selected tile uses the brand colour with its alpha replaced by 0xBB, so 0xFF112233
            // becomes 0xBB112233. Other tiles get a plain translucent black.
            int bg = sel ? (brandColor & 0x00FFFFFF) | 0xBB000000 : 0x55000000;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), bg);

            // A 4 px stripe down the left edge carries the brand colour, fully opaque only when
            // the tile is selected.
            int lc = sel ? brandColor : (brandColor & 0x00FFFFFF) | 0x88000000;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + 4, method_46427() + method_25364(), lc);

            int bc = sel ? brandColor : (brandColor & 0x00FFFFFF) | 0x55000000;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + 1, bc);
            ctx.method_25294(method_46426(), method_46427() + method_25364() - 1,
                    method_46426() + method_25368(), method_46427() + method_25364(), bc);
            // Only the selected tile gets a right edge, which closes its frame.
            if (sel) {
                ctx.method_25294(method_46426() + method_25368() - 1, method_46427(),
                        method_46426() + method_25368(), method_46427() + method_25364(), brandColor);
            }

            // The text is centred in the area to the right of the 4 px stripe and treated as 8 px
            // tall. For a 113 x 16 tile at x 100, the centre is 100 + 4 + 54 = 158 and the text
            // sits 4 px down.
            int tx = method_46426() + 4 + (method_25368() - 4) / 2;
            int ty = method_46427() + (method_25364() - 8) / 2;
            ctx.method_27534(class_310.method_1551().field_1772,
                    method_25369(), tx, ty, sel ? 0xFFFFFFFF : 0xFFCCCCCC);
        }
    }

    // ── On/off toggle button ──────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private static class ToggleButton extends class_339 {
        /**
         * Fixed at construction. After each flip the build step makes a new button carrying the
         * new state.
         */
        private final boolean  on;
        private final Runnable action;

        ToggleButton(int x, int y, int w, int h, boolean on, String onLabel, Runnable action) {
            super(x, y, w, h, class_2561.method_43470(onLabel));
            this.on = on;
            this.action = action;
        }

        @Override protected void method_47399(class_6382 output) {}
        @Override public void method_25348(class_11909 click, boolean doubleClick) { action.run(); }

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // Green fill, border and text when on, red when off. The caller supplies the label and
            // picks the on or off string itself.
            int bg     = on ? 0xBB1A6B1A : 0xBB6B1A1A;
            int border = on ? 0xFF55DD55 : 0xFFDD5555;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), bg);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + 1, border);
            ctx.method_25294(method_46426(), method_46427() + method_25364() - 1,
                    method_46426() + method_25368(), method_46427() + method_25364(), border);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + 1, method_46427() + method_25364(), border);
            ctx.method_25294(method_46426() + method_25368() - 1, method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), border);
            int tc = on ? 0xFF88FF88 : 0xFFFF8888;
            ctx.method_27534(class_310.method_1551().field_1772,
                    method_25369(), method_46426() + method_25368() / 2,
                    method_46427() + (method_25364() - 8) / 2, tc);
        }
    }

    // ── Language-select button ─────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private class LangSelectButton extends class_339 {
        private final Runnable action;
        LangSelectButton(int x, int y, int w, int h, String label, Runnable action) {
            super(x, y, w, h, class_2561.method_43470(label));
            this.action = action;
        }
        @Override protected void method_47399(class_6382 output) {}
        @Override public void method_25348(class_11909 click, boolean doubleClick) { action.run(); }
        @Override protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // Hovering brightens the fill, the 1 px border and the text.
            boolean hov = method_49606();
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(),
                    hov ? 0x77446688 : 0x44223344);
            int bc = hov ? 0xFF5588AA : 0x775588AA;
            ctx.method_25294(method_46426(), method_46427(), method_46426()+method_25368(), method_46427()+1, bc);
            ctx.method_25294(method_46426(), method_46427()+method_25364()-1, method_46426()+method_25368(), method_46427()+method_25364(), bc);
            ctx.method_25294(method_46426(), method_46427(), method_46426()+1, method_46427()+method_25364(), bc);
            ctx.method_25294(method_46426()+method_25368()-1, method_46427(), method_46426()+method_25368(), method_46427()+method_25364(), bc);
            // Text + arrow
            class_327 tr = class_310.method_1551().field_1772;
            int ty = method_46427() + (method_25364() - 8) / 2;
            // The label is left-aligned 6 px in, and the arrow is drawn 12 px from the right edge.
            ctx.method_51439(tr, method_25369(), method_46426() + 6, ty,
                    hov ? 0xFFCCDDFF : 0xFFAABBDD, false);
            ctx.method_51439(tr, class_2561.method_43470("▼"),
                    method_46426() + method_25368() - 12, ty, 0xFF6688AA, false);
        }
    }

    // ── Model quick-select button ─────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private class ModelButton extends class_339 {
        /**
         * Keeps the full id for comparing and selecting, while the shown label may be shortened.
         */
        private final String   model;
        private final Runnable action;
        ModelButton(int x, int y, int w, int h, String model, Runnable action) {
            // Ids longer than 20 characters show their first 18 plus an ellipsis, so
            // "claude-haiku-4-5-20251001" shows as "claude-haiku-4-5-2…".
            super(x, y, w, h, class_2561.method_43470(model.length() > 20 ? model.substring(0,18)+"…" : model));
            this.model  = model;
            this.action = action;
        }
        @Override protected void method_47399(class_6382 output) {}
        @Override public void method_25348(class_11909 click, boolean doubleClick) { action.run(); }
        @Override protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // The button is highlighted when the model field holds exactly this id, so typing the
            // id by hand lights it up too. A null modelField means no button is highlighted.
            boolean sel = modelField != null && model.equals(modelField.method_1882());
            int bg = sel ? 0xAA334466 : 0x44222244;
            int border = sel ? 0xFF6688BB : 0x555577AA;
            ctx.method_25294(method_46426(), method_46427(), method_46426()+method_25368(), method_46427()+method_25364(), bg);
            ctx.method_25294(method_46426(), method_46427(), method_46426()+method_25368(), method_46427()+1, border);
            ctx.method_25294(method_46426(), method_46427()+method_25364()-1, method_46426()+method_25368(), method_46427()+method_25364(), border);
            ctx.method_25294(method_46426(), method_46427(), method_46426()+1, method_46427()+method_25364(), border);
            ctx.method_25294(method_46426()+method_25368()-1, method_46427(), method_46426()+method_25368(), method_46427()+method_25364(), border);
            ctx.method_27534(class_310.method_1551().field_1772, method_25369(),
                    method_46426()+method_25368()/2, method_46427()+(method_25364()-8)/2,
                    sel ? 0xFFDDEEFF : 0xFF7788AA);
        }
    }

    // ── STT provider button ───────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private class SttButton extends class_339 {
        private final String   apiId;
        private final int      brandColor;
        private final Runnable action;

        SttButton(int x, int y, int w, int h, String id, String name, int color, Runnable action) {
            super(x, y, w, h, class_2561.method_43470(name));
            this.apiId      = id;
            this.brandColor = color;
            this.action     = action;
        }

        @Override protected void method_47399(class_6382 output) {}
        @Override public void method_25348(class_11909 click, boolean doubleClick) { action.run(); }

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // Draws the same way as ApiButton, but the selection test compares with
            // selSttProvider.
            boolean sel = apiId.equals(selSttProvider);
            int bg = sel ? (brandColor & 0x00FFFFFF) | 0xBB000000 : 0x55000000;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), bg);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + 4, method_46427() + method_25364(),
                    sel ? brandColor : (brandColor & 0x00FFFFFF) | 0x88000000);
            int bc = sel ? brandColor : (brandColor & 0x00FFFFFF) | 0x55000000;
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + 1, bc);
            ctx.method_25294(method_46426(), method_46427() + method_25364() - 1,
                    method_46426() + method_25368(), method_46427() + method_25364(), bc);
            if (sel) {
                ctx.method_25294(method_46426() + method_25368() - 1, method_46427(),
                        method_46426() + method_25368(), method_46427() + method_25364(), brandColor);
            }
            int tx = method_46426() + 4 + (method_25368() - 4) / 2;
            int ty = method_46427() + (method_25364() - 8) / 2;
            ctx.method_27534(class_310.method_1551().field_1772,
                    method_25369(), tx, ty, sel ? 0xFFFFFFFF : 0xFFCCCCCC);
        }
    }

    // ── Tone insert button (opens chat pre-filled) ────────────────────────────
    @Environment(EnvType.CLIENT)
    private static class ToneButton extends class_339 {
        private final String tone;
        ToneButton(int x, int y, int w, int h, String tone) {
            super(x, y, w, h, class_2561.method_43470(tone));
            this.tone = tone;
        }
        @Override protected void method_47399(class_6382 output) {}
        /**
         * No action is passed in. A click replaces the current screen with a class_408 prefilled
         * with the tone in brackets and a trailing space, so a tone X gives "[X] " and the typed
         * message follows the tag.
         */
        @Override public void method_25348(class_11909 click, boolean doubleClick) {
            class_310.method_1551().method_1507(new class_408("[" + tone + "] ", false));
        }
        @Override protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            boolean hov = method_49606();
            ctx.method_25294(method_46426(), method_46427(), method_46426()+method_25368(), method_46427()+method_25364(),
                    hov ? 0x99442266 : 0x44221133);
            int bc = hov ? 0xFFAA66DD : 0x66774499;
            ctx.method_25294(method_46426(), method_46427(), method_46426()+method_25368(), method_46427()+1, bc);
            ctx.method_25294(method_46426(), method_46427()+method_25364()-1, method_46426()+method_25368(), method_46427()+method_25364(), bc);
            ctx.method_25294(method_46426(), method_46427(), method_46426()+1, method_46427()+method_25364(), bc);
            ctx.method_25294(method_46426()+method_25368()-1, method_46427(), method_46426()+method_25368(), method_46427()+method_25364(), bc);
            ctx.method_27534(class_310.method_1551().field_1772, method_25369(),
                    method_46426()+method_25368()/2, method_46427()+(method_25364()-8)/2,
                    hov ? 0xFFDDBBFF : 0xFFAA88CC);
        }
    }

    // ── Constructor ───────────────────────────────────────────────────────────
    public TranslatorSettingsScreen(class_437 parent) {
        super(class_2561.method_43470(GuiStrings.get("title")));
        this.parent = parent;
        // Working copies of the stored settings are taken here, so browsing the panel changes
        // nothing until save() writes them back. The incoming toggle and the interface language
        // are the exceptions, since both save at once.
        TranslatorConfig cfg = TranslatorConfig.get();
        this.selectedApi = cfg.selectedApi;
        this.selSrc   = cfg.sourceLanguage;
        this.selTgt   = cfg.targetLanguage;
        this.selInTgt = cfg.incomingTargetLang;
        this.selSttProvider = cfg.sttProvider;
        this.selSttMic      = cfg.sttMicrophone;
        // The empty entry is always at index 0, so the microphone cycle has at least one item to
        // land on.
        micList.add(""); // empty = system default
        // If listing mixers throws, the list keeps only the default entry.
        try { micList.addAll(MicrophoneManager.listMixers()); } catch (Exception ignored) {}
    }

    // ── Language picker helpers ────────────────────────────────────────────────

    private String langLabel(String code) {
        // Null, blank, or "auto" in any letter case all show the auto label. Any other code shows
        // its LanguageList name followed by the code in parentheses, for example "  (de)" after
        // the name for de.
        if (code == null || code.isBlank() || code.equalsIgnoreCase("auto"))
            return GuiStrings.get("lang.auto");
        String name = LanguageList.langName(code);
        return name + "  (" + code + ")";
    }

    private void openPicker(String heading, boolean includeAuto, String current,
                            Consumer<String> setter) {
        // Nothing opens without a client reference. The picker gets this screen as its parent and
        // a setter that writes selSrc, selTgt or selInTgt. The button label reads that field at
        // build time, so it shows the new choice once the screen is built again.
        if (field_22787 == null) return;
        field_22787.method_1507(new LanguagePickerScreen(
                this, heading, includeAuto, current, setter::accept));
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    // Responsive layout helpers — prevent overflow on small screens
    private int panelW() { return Math.min(W, field_22789 - 8); }
    /**
     * The panel is centred but never closer than 4 px to the left edge; panelW() keeps it at most
     * 8 px narrower than the screen.
     */
    private int px() { return Math.max(4, field_22789 / 2 - panelW() / 2); }
    /**
     * Centred on the visible height rather than the full content, and never above 4 px. On a 240
     * px screen, visibleH is at most 224, so py = max(4, 120 - 112) = 8.
     */
    private int py() { return Math.max(4, field_22790 / 2 - visibleH() / 2); }
    /**
     * On a 300 px screen, panelW is 292 and fw is 264.
     */
    private int fw() { return panelW() - PAD * 2; }   // full field/button width
    /**
     * Two halves with a GAP between them: at fw 352, each is (352 - 6) / 2 = 173.
     */
    private int hfw() { return (fw() - GAP) / 2; } // half-slot width

    /**
     * Only these four ids get a model field and the tone grid. Any other id gets neither.
     */
    private boolean isAI()     { return switch (selectedApi) { case "gemini", "claude", "openai", "deepseek" -> true; default -> false; }; }
    private boolean isGemini() { return "gemini".equals(selectedApi); }
    /**
     * hasKey() and hasUrl() decide whether the key field, the URL field and the whole config
     * section exist. save() writes a key or URL only for these same ids.
     */
    private boolean hasKey()   { return switch (selectedApi) { case "deepl", "gemini", "libretranslate", "claude", "openai", "deepseek" -> true; default -> false; }; }
    private boolean hasUrl()   { return switch (selectedApi) { case "lingva", "libretranslate" -> true; default -> false; }; }
    /**
     * Ceiling division of the registered API count over COL. sttRows() does the same for STT
     * providers.
     */
    private int apiRows() { return (APIManager.getAll().size() + COL - 1) / COL; }
    private int sttRows()  { return (SttApiManager.getAll().size() + COL - 1) / COL; }
    /**
     * Only these two STT ids get a key field, both in the build step and in panelH().
     */
    private boolean needsSttKey() {
        return "witai".equals(selSttProvider) || "deepgram".equals(selSttProvider);
    }

    /**
     * Translation stats take at least one row, because the build step shows a placeholder line
     * when there are none. Empty STT stats add nothing.
     */
    private int statsRows() {
        int trRows = Math.max(1, ApiStats.translationStats().size());
        int sttRows = ApiStats.sttStats().size();
        return trRows + sttRows;
    }
    /**
     * A name X with 5 successes, 1 failure and a 320 ms average reads "X:  5 ok / 1 err  ·  avg
     * 320ms".
     */
    private String statLine(String name, ApiStats.Counter c) {
        return name + ":  " + c.success + " ok / " + c.failure + " err"
                + "  ·  avg " + c.avgLatencyMs() + "ms";
    }

    /**
     * Fixed quick-pick ids for the three non-Gemini AI APIs. Any other API gets an empty array,
     * which the build step and panelH() treat as no quick-pick row.
     */
    private String[] quickModels() {
        return switch (selectedApi) {
            case "claude" -> new String[]{
                    "claude-haiku-4-5-20251001", "claude-3-5-haiku-20241022", "claude-sonnet-4-6"};
            case "openai" -> new String[]{"gpt-4o-mini", "gpt-4o", "gpt-4.1-mini"};
            case "deepseek" -> new String[]{"deepseek-chat", "deepseek-reasoner"};
            default -> new String[0];
        };
    }

    /**
     * Returns the stored model for the selected API, or a built-in id while the stored one is
     * blank. Non-AI APIs get the empty string.
     */
    private String currentModel() {
        TranslatorConfig cfg = TranslatorConfig.get();
        return switch (selectedApi) {
            case "gemini"   -> cfg.geminiModel.isBlank() ? "gemini-2.5-flash" : cfg.geminiModel;
            case "claude"   -> cfg.claudeModel.isBlank() ? "claude-haiku-4-5-20251001" : cfg.claudeModel;
            case "openai"   -> cfg.openaiModel.isBlank() ? "gpt-4o-mini" : cfg.openaiModel;
            case "deepseek" -> cfg.deepseekModel.isBlank() ? "deepseek-chat" : cfg.deepseekModel;
            default -> "";
        };
    }
    /**
     * Prefills the key field from the stored config. Every rebuild therefore resets the field to
     * the stored value, and text typed but not yet saved is replaced.
     */
    private String currentKey() {
        TranslatorConfig cfg = TranslatorConfig.get();
        return switch (selectedApi) {
            case "deepl"          -> cfg.deeplApiKey;
            case "gemini"         -> cfg.geminiApiKey;
            case "libretranslate" -> cfg.libreTranslateApiKey;
            case "claude"         -> cfg.claudeApiKey;
            case "openai"         -> cfg.openaiApiKey;
            case "deepseek"       -> cfg.deepseekApiKey;
            default -> "";
        };
    }
    private String currentUrl() {
        TranslatorConfig cfg = TranslatorConfig.get();
        return switch (selectedApi) {
            case "lingva"         -> cfg.lingvaUrl;
            case "libretranslate" -> cfg.libreTranslateUrl;
            default -> "";
        };
    }
    /**
     * Gemini uses its own prompt and falls back to the shared aiPrompt while that is blank. Every
     * other API reads aiPrompt.
     */
    private String currentPrompt() {
        TranslatorConfig cfg = TranslatorConfig.get();
        return isGemini() ? (cfg.geminiPrompt.isBlank() ? cfg.aiPrompt : cfg.geminiPrompt) : cfg.aiPrompt;
    }
    /**
     * Label shown above the key field. libretranslate marks its key as optional, and ids without a
     * case use the plain translated label.
     */
    private String keyLabel() {
        return switch (selectedApi) {
            case "deepl"          -> "DeepL API Key  (deepl.com/pro-api):";
            case "gemini"         -> "Gemini API Key  (aistudio.google.com/apikey):";
            case "libretranslate" -> GuiStrings.get("lbl.apikey") + " (optional)";
            case "claude"         -> "Anthropic API Key  (console.anthropic.com):";
            case "openai"         -> "OpenAI API Key  (platform.openai.com):";
            case "deepseek"       -> "DeepSeek API Key  (platform.deepseek.com):";
            default -> GuiStrings.get("lbl.apikey");
        };
    }

    /**
     * Total content height, found by adding the same steps the build step advances y by, section
     * by section, with each optional part counted under the same test the build uses. Any layout
     * change in method_25426 needs the matching change here, because maxScroll() and the scrollbar
     * depend on this sum.
     */
    private int panelH() {
        int h = 54 + apiRows() * (BTN_H + GAP) + SGAP + SEC_H + SGAP + BTN_H + GAP
                + SGAP + BTN_H + GAP + BTN_H + GAP + SGAP;
        if (hasKey() || hasUrl()) {
            h += SEC_H;
            if (hasKey()) h += SGAP + FLD_H + GAP;
            if (hasUrl()) h += SGAP + FLD_H + GAP;
            if (isAI()) {
                h += SGAP + FLD_H + GAP;
                if (isGemini()) {
                    h += SGAP + FLD_H + GAP;
                    h += BTN_H + GAP + SGAP;
                    if (!loadedModels.isEmpty()) {
                        // Loaded Gemini models use rows of BTN_H + GAP (22 px), matching the
                        // spacing the build step gives the model buttons.
                        h += SGAP + ((loadedModels.size() + COL - 1) / COL) * (BTN_H + GAP);
                    }
                } else {
                    // Quick-pick rows use as many columns as there are ids, up to COL, so 2 ids
                    // give one row of 2, which is 22 px.
                    String[] qm = quickModels();
                    if (qm.length > 0) {
                        int qcol = Math.min(qm.length, COL);
                        h += SGAP + ((qm.length + qcol - 1) / qcol) * (BTN_H + GAP);
                    }
                    h += SGAP + FLD_H + GAP;
                }
                // tone section
                int toneRows = (TranslationManager.TONE_NAMES.length + TCOL - 1) / TCOL;
                // Tone rows are BTN_H + LGAP = 20 px each, as in the build step; for example 9
                // tones at TCOL 4 give 3 rows, 60 px.
                h += SGAP + SEC_H + GAP + toneRows * (BTN_H + LGAP);
            }
        }
        // STT section: header, provider tiles, disclaimer, optional key, microphone, controls
        h += SGAP + SEC_H + SGAP + sttRows() * (BTN_H + GAP) + SGAP;
        // The STT key block is counted only under the same test the build step uses to add the
        // field.
        if (needsSttKey()) h += SGAP + FLD_H + GAP;
        // Two rows of BTN_H + GAP cover the microphone button and the controls button.
        h += SGAP + (BTN_H + GAP) * 2;
        // Interface section
        h += SGAP + SEC_H + SGAP + BTN_H + GAP;
        // Stats section
        h += SGAP + SEC_H + statsRows() * 10;
        // Bottom padding, the Save/Close row and padding again, since those buttons are pinned to
        // the bottom of the visible panel.
        h += PAD + BTN_H + PAD;
        return h;
    }

    /**
     * The visible panel is the content height capped at the screen height minus 16, and
     * maxScroll() is the part that does not fit. For example, 700 px of content on a 480 px screen
     * gives 464 visible and 236 to scroll.
     */
    private int visibleH() { return Math.min(panelH(), field_22790 - 16); }
    private int maxScroll() { return Math.max(0, panelH() - visibleH()); }

    @Override
    public boolean method_25401(double mx, double my, double hScroll, double vScroll) {
        // Each wheel step moves 16 px, and a negative vScroll raises the offset: offset 40 with
        // vScroll -1 gives 56, clamped to 0..maxScroll(). The layout is rebuilt only when the
        // offset actually changes, and the event is always reported as handled.
        int newOff = Math.max(0, Math.min(maxScroll(), scrollOffset - (int)(vScroll * 16)));
        if (newOff != scrollOffset) {
            scrollOffset = newOff;
            method_41843();
        }
        return true;
    }

    // ── Build ─────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        super.method_25426();
        labels.clear();
        // The content may have shrunk since the last build, for example after switching away from
        // Gemini with loaded models, so the old offset is clamped before anything is placed.
        scrollOffset = Math.max(0, Math.min(maxScroll(), scrollOffset));

        TranslatorConfig cfg = TranslatorConfig.get();
        int inner = px() + PAD;
        int fw = fw();
        int hfw = hfw();
        // y starts below the title and its divider, and everything placed from here moves up by
        // scrollOffset. The Save and Close row is the only part placed without it.
        int y = py() + PAD + SEC_H + GAP - scrollOffset;

        // ── API selection ────────────────────────────────────────────────────
        y += SGAP;
        secLbl(GuiStrings.get("sec.api"), inner, y);
        y += SEC_H;

        var entries = new ArrayList<>(APIManager.getAll().entrySet());
        // Tile width shares fw among COL tiles and the gaps between them: at fw 352, that is (352
        // - 12) / 3 = 113.
        int bw = (fw - GAP * (COL - 1)) / COL;
        for (int i = 0; i < entries.size(); i++) {
            String id = entries.get(i).getKey(); TranslationAPI a = entries.get(i).getValue();
            // Tiles fill left to right, so index 4 lands in column 1 of row 1.
            int bx = inner + (i % COL) * (bw + GAP);
            int by = y + (i / COL) * (BTN_H + GAP);
            // Picking an API drops the Gemini model results and status and scrolls to the top,
            // because the config section below changes shape for each API.
            method_37063(new ApiButton(bx, by, bw, BTN_H, id, a.getDisplayName(), a.getColor(), () -> {
                selectedApi = id; loadedModels.clear(); statusMsg = "";
                scrollOffset = 0; method_41843();
            }));
        }
        y += apiRows() * (BTN_H + GAP);

        // ── Language section — dropdown buttons ──────────────────────────────
        y += SGAP;
        secLbl(GuiStrings.get("sec.languages"), inner, y);
        y += SEC_H;

        // Each label row reserves SGAP of height above the widgets it names.
        lbl(GuiStrings.get("lbl.from"), inner,           y, 0xFF888888);
        lbl(GuiStrings.get("lbl.to"),   inner+hfw+GAP,  y, 0xFF888888);
        y += SGAP;

        // Only the source picker offers auto. The two target pickers pass false for includeAuto.
        method_37063(new LangSelectButton(inner, y, hfw, BTN_H,
                langLabel(selSrc),
                () -> openPicker(GuiStrings.get("lbl.from"), true, selSrc,
                        code -> selSrc = code)));
        method_37063(new LangSelectButton(inner+hfw+GAP, y, hfw, BTN_H,
                langLabel(selTgt),
                () -> openPicker(GuiStrings.get("lbl.to"), false, selTgt,
                        code -> selTgt = code)));
        y += BTN_H + GAP;

        lbl(GuiStrings.get("lbl.incoming"),    inner,         y, 0xFF666666);
        lbl(GuiStrings.get("lbl.incoming.to"), inner+hfw+GAP, y, 0xFF888888);
        y += SGAP;

        // The incoming row has only a right-hand button, and its left half carries just a label.
        method_37063(new LangSelectButton(inner+hfw+GAP, y, hfw, BTN_H,
                langLabel(selInTgt),
                () -> openPicker(GuiStrings.get("lbl.incoming.to"), false, selInTgt,
                        code -> selInTgt = code)));
        y += BTN_H + GAP;

        // ── Incoming message translation toggle ──────────────────────────────
        boolean inc = cfg.translateIncoming;
        method_37063(new ToggleButton(inner, y, fw, BTN_H, inc,
                GuiStrings.get(inc ? "btn.incoming.on" : "btn.incoming.off"),
                () -> {
                    // The toggle flips and saves the config at once instead of waiting for save(),
                    // then rebuilds so a new ToggleButton shows the new state.
                    cfg.translateIncoming = !cfg.translateIncoming;
                    TranslatorConfig.save();
                    method_41843();
                }));
        y += BTN_H + GAP + SGAP;

        // ── Config section (hidden when the API needs no key or URL; STT always shows) ─
        if (!hasKey() && !hasUrl()) {
            // Fields that are not built are set to null, which save() reads as nothing to store
            // for them.
            keyField = null; urlField = null; modelField = null; promptField = null;
        } else {
        secLbl(GuiStrings.get("sec.config"), inner, y);
        y += SEC_H;

        if (hasKey()) {
            lbl(keyLabel(), inner, y, 0xFF999999);
            y += SGAP;
            // Maximum lengths are 300 for keys, 200 for URLs, 100 for models and 500 for prompts.
            // mkField places each field at 0,0, so it is positioned here before being added.
            keyField = mkField(currentKey(), 300, fw);
            keyField.method_48229(inner, y); method_37063(keyField);
            y += FLD_H + GAP;
        } else keyField = null;

        if (hasUrl()) {
            lbl(GuiStrings.get("lbl.url"), inner, y, 0xFF999999);
            y += SGAP;
            urlField = mkField(currentUrl(), 200, fw);
            urlField.method_48229(inner, y); method_37063(urlField);
            y += FLD_H + GAP;
        } else urlField = null;

        if (isAI()) {
            lbl(GuiStrings.get("lbl.model"), inner, y, 0xFF999999);
            y += SGAP;
            modelField = mkField(currentModel(), 100, fw);
            modelField.method_48229(inner, y); method_37063(modelField);
            y += FLD_H + GAP;

            if (isGemini()) {
                // Gemini — prompt + test/load buttons
                lbl(GuiStrings.get("lbl.prompt"), inner, y, 0xFF999999);
                y += SGAP;
                promptField = mkField(currentPrompt(), 500, fw);
                promptField.method_48229(inner, y); method_37063(promptField);
                y += FLD_H + GAP;

                method_37063(class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.testkey")), b -> {
                    // Uses the typed key when the field exists, and otherwise the stored Gemini
                    // key. A blank key stops before any request is made.
                    String k = keyField != null ? keyField.method_1882().trim() : cfg.geminiApiKey;
                    if (k.isBlank()) { statusMsg = "Key is empty"; return; }
                    // The pending text is shown straight away, and the result replaces it later on
                    // the client thread.
                    statusMsg = "Connecting…";
                    // Applied on the client thread, which draws statusMsg, as the load button does.
                    GeminiAPI.listModels(k).thenAccept(models -> class_310.method_1551().execute(() ->
                            statusMsg = models.isEmpty() ? "Invalid key" : "Key OK — " + models.size() + " models"));
                }).method_46434(inner, y, hfw, BTN_H).method_46431());

                method_37063(class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.loadmodels")), b -> {
                    String k = keyField != null ? keyField.method_1882().trim() : cfg.geminiApiKey;
                    if (k.isBlank()) { statusMsg = "Key is empty"; return; }
                    statusMsg = "Loading…";
                    GeminiAPI.listModels(k).thenAccept(models ->
                            class_310.method_1551().execute(() -> {
                                // Rebuilt whenever model buttons come or go, so no stale button stays.
                                boolean rebuild = !loadedModels.isEmpty() || !models.isEmpty();
                                // The old list is always cleared, so a failed load also removes
                                // earlier model buttons on the rebuild.
                                loadedModels.clear();
                                if (models.isEmpty()) { statusMsg = "No models found or invalid key"; }
                                else { loadedModels.addAll(models); statusMsg = models.size() + " models — click to select"; }
                                if (rebuild) method_41843();
                            }));
                }).method_46434(inner + hfw + GAP, y, hfw, BTN_H).method_46431());

                y += BTN_H + GAP + SGAP;

                // These buttons appear only after a rebuild that follows a successful load.
                if (!loadedModels.isEmpty()) {
                    lbl(GuiStrings.get("lbl.availmodels"), inner, y, 0xFF6677AA);
                    y += SGAP;
                    int mbw = (fw - GAP * (COL - 1)) / COL;
                    for (int i = 0; i < loadedModels.size(); i++) {
                        String m = loadedModels.get(i);
                        int bx = inner + (i % COL) * (mbw + GAP);
                        int by = y + (i / COL) * (BTN_H + GAP);
                        // A click writes the full id into the model field, and it is stored only
                        // when Save is pressed.
                        method_37063(class_4185.method_46430(
                                class_2561.method_43470(m.length() > 20 ? m.substring(0, 18) + "…" : m),
                                b -> { if (modelField != null) modelField.method_1852(m); }
                        ).method_46434(bx, by, mbw, BTN_H).method_46431());
                    }
                    y += ((loadedModels.size() + COL - 1) / COL) * (BTN_H + GAP);
                }
            } else {
                // Claude / OpenAI / DeepSeek — quick model buttons + prompt
                String[] qm = quickModels();
                if (qm.length > 0) {
                    lbl(GuiStrings.get("lbl.quickmodels"), inner, y, 0xFF6677AA);
                    y += SGAP;
                    int qcol = Math.min(qm.length, COL);
                    // With 2 ids, each button is (352 - 6) / 2 = 173 px wide. With 3 ids, each is
                    // 113.
                    int mbw = (fw - GAP * (qcol - 1)) / qcol;
                    for (int i = 0; i < qm.length; i++) {
                        String m = qm[i];
                        int bx = inner + (i % qcol) * (mbw + GAP);
                        int by = y + (i / qcol) * (BTN_H + GAP);
                        method_37063(new ModelButton(bx, by, mbw, BTN_H, m,
                                () -> { if (modelField != null) modelField.method_1852(m); }));
                    }
                    y += ((qm.length + qcol - 1) / qcol) * (BTN_H + GAP);
                }

                lbl(GuiStrings.get("lbl.prompt"), inner, y, 0xFF999999);
                y += SGAP;
                promptField = mkField(currentPrompt(), 500, fw);
                promptField.method_48229(inner, y); method_37063(promptField);
                y += FLD_H + GAP;
            }

            // ── Tone / style ─────────────────────────────────────────────────
            y += SGAP;
            secLbl(GuiStrings.get("sec.tones"), inner, y);
            y += SEC_H + GAP;

            String[] tones = TranslationManager.TONE_NAMES;
            // Tone tiles share fw among TCOL tiles and LGAP gaps: at fw 352, each is (352 - 12) /
            // 4 = 85 px.
            int tbw = (fw - LGAP * (TCOL - 1)) / TCOL;
            for (int i = 0; i < tones.length; i++) {
                int bx = inner + (i % TCOL) * (tbw + LGAP);
                int by = y + (i / TCOL) * (BTN_H + LGAP);
                method_37063(new ToneButton(bx, by, tbw, BTN_H, tones[i]));
            }
            int toneRows = (tones.length + TCOL - 1) / TCOL;
            y += toneRows * (BTN_H + LGAP);
        } else { modelField = null; promptField = null; }
        } // end if (hasKey||hasUrl)

        // ── Voice Input ──────────────────────────────────────────────────────
        y += SGAP;
        secLbl(GuiStrings.get("sec.voice"), inner, y);
        y += SEC_H;

        // Provider selection — one button per registered STT API
        lbl(GuiStrings.get("lbl.sttprovider"), inner, y, 0xFF888888);
        y += SGAP;

        // STT tiles follow the API grid layout. Choosing one only changes the working provider and
        // rebuilds, so the disclaimer and key field follow the choice.
        var sttEntries = new ArrayList<>(SttApiManager.getAll().entrySet());
        int sbw = (fw - GAP * (COL - 1)) / COL;
        for (int i = 0; i < sttEntries.size(); i++) {
            String id = sttEntries.get(i).getKey();
            SpeechToTextAPI stt = sttEntries.get(i).getValue();
            int bx = inner + (i % COL) * (sbw + GAP);
            int by = y + (i / COL) * (BTN_H + GAP);
            method_37063(new SttButton(bx, by, sbw, BTN_H, id, stt.getDisplayName(), stt.getColor(),
                    () -> { selSttProvider = id; method_41843(); }));
        }
        y += sttRows() * (BTN_H + GAP);

        // Cost disclaimer for selected STT
        SpeechToTextAPI selStt = SttApiManager.get(selSttProvider);
        // There are three cases. A provider that needs a key and has a cost hint shows the paid
        // prefix plus the hint. One that needs a key without a hint shows only the hint, and one
        // that needs no key shows the free text. Key-needing providers are drawn in orange.
        String sttDisclaimer = selStt.requiresApiKey() && !selStt.costHint().isEmpty()
                ? GuiStrings.get("lbl.sttdisclaimer.paid") + selStt.costHint()
                : selStt.requiresApiKey()
                        ? selStt.costHint()
                        : GuiStrings.get("lbl.sttdisclaimer.free");
        lbl(sttDisclaimer, inner, y, selStt.requiresApiKey() ? 0xFFFFAA33 : 0xFF888888);
        y += SGAP;

        // API key field — shown only when required
        if (needsSttKey()) {
            String label;
            if ("witai".equals(selSttProvider))   label = "Wit.ai Token  (wit.ai):";
            else                                   label = "Deepgram API Key  (deepgram.com):";
            // The STT key field is prefilled from whichever of the two stored keys matches the
            // provider.
            String current = "witai".equals(selSttProvider) ? cfg.witaiApiKey : cfg.deepgramApiKey;
            lbl(label, inner, y, 0xFF999999);
            y += SGAP;
            sttKeyField = mkField(current, 200, fw);
            sttKeyField.method_48229(inner, y); method_37063(sttKeyField);
            y += FLD_H + GAP;
        } else { sttKeyField = null; }

        // Microphone
        lbl(GuiStrings.get("lbl.mic"), inner, y, 0xFF888888);
        y += SGAP;
        // A blank name shows the default label. Names over 46 characters are cut to 44 plus an
        // ellipsis.
        String micLabel = selSttMic.isBlank() ? GuiStrings.get("lbl.mic.default") : selSttMic;
        if (micLabel.length() > 46) micLabel = micLabel.substring(0, 44) + "…";
        method_37063(new LangSelectButton(inner, y, fw, BTN_H, micLabel,
                () -> {
                    // Each click moves to the next mixer and wraps around. A stored name missing
                    // from the list gives index -1, so the next click lands on the default at
                    // index 0.
                    int idx = micList.indexOf(selSttMic);
                    selSttMic = micList.get((idx + 1) % micList.size());
                    method_41843();
                }));
        y += BTN_H + GAP;

        // Open Minecraft controls
        method_37063(class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.opencontrols")), b -> {
            class_310 mc = class_310.method_1551();
            // Opens class_458 with this screen as its parent and the client's field_1690.
            mc.method_1507(new class_458(this, mc.field_1690));
        }).method_46434(inner, y, fw, BTN_H).method_46431());
        y += BTN_H + GAP;

        // ── GUI Language picker ───────────────────────────────────────────────
        y += SGAP;
        secLbl(GuiStrings.get("sec.interface"), inner, y);
        y += SEC_H;
        lbl(GuiStrings.get("lbl.guilang"), inner, y, 0xFF888888);
        y += SGAP;
        // Shows en when no interface language is set. nextLang receives the stored value as it is,
        // and the choice is saved at once rather than in save().
        String gl = cfg.guiLanguage != null && !cfg.guiLanguage.isBlank() ? cfg.guiLanguage : "en";
        method_37063(class_4185.method_46430(
                class_2561.method_43470(GuiStrings.langName(gl) + "  ▼"),
                b -> { cfg.guiLanguage = GuiStrings.nextLang(cfg.guiLanguage); TranslatorConfig.save(); method_41843(); })
                .method_46434(inner, y, hfw, BTN_H).method_46431());
        y += BTN_H + GAP;

        // ── Reliability stats (read-only) ───────────────────────────────────
        y += SGAP;
        secLbl(GuiStrings.get("sec.stats"), inner, y);
        y += SEC_H;
        var trStats = ApiStats.translationStats();
        if (trStats.isEmpty()) {
            lbl(GuiStrings.get("lbl.stats.none"), inner, y, 0xFF666666); y += 10;
        } else {
            for (var e : trStats.entrySet()) {
                // Stats are keyed by API id, and an id with no registered API shows its raw key.
                // Each line takes 10 px, which matches statsRows() in panelH().
                TranslationAPI a = APIManager.getAll().get(e.getKey());
                String name = a != null ? a.getDisplayName() : e.getKey();
                lbl(statLine(name, e.getValue()), inner, y, 0xFF99AACC); y += 10;
            }
        }
        for (var e : ApiStats.sttStats().entrySet()) {
            SpeechToTextAPI s = SttApiManager.getAll().get(e.getKey());
            String name = s != null ? s.getDisplayName() : e.getKey();
            lbl("STT " + statLine(name, e.getValue()), inner, y, 0xFF99CCAA); y += 10;
        }

        // ── Save / Close (pinned at bottom) ──────────────────────────────────
        int btnY = py() + visibleH() - PAD - BTN_H;
        saveBtn = class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.save")), b -> save())
                .method_46434(inner, btnY, hfw, BTN_H).method_46431();
        closeBtn = class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.close")), b -> method_25419())
                .method_46434(inner+hfw+GAP, btnY, hfw, BTN_H).method_46431();
        method_37063(saveBtn); method_37063(closeBtn);
        // Runs last, so every widget added above except Save and Close is checked against the
        // panel area.
        hideOutOfBounds();
    }

    /**
     * Section headings use one fixed colour, while plain labels take their colour from the caller.
     */
    private void secLbl(String text, int x, int y) { labels.add(new Lbl(text, x, y, 0xFF99BBFF, true)); }
    private void lbl(String text, int x, int y, int color) { labels.add(new Lbl(text, x, y, color, false)); }

    private class_342 mkField(String value, int maxLen, int w) {
        var f = new class_342(field_22793, 0, 0, w, FLD_H, class_2561.method_43470(""));
        f.method_1880(maxLen); f.method_1852(value);
        return f;
    }

    /**
     * A widget counts as inside when any part of it lies between the bottom of the title strip and
     * the top of the Save/Close strip. With top 34, a 16 px button at y 20 ends at 36 and stays
     * on. field_22764 and field_22763 both get the same result.
     */
    private void hideOutOfBounds() {
        int top = py() + PAD + SEC_H;
        int bot = py() + visibleH() - BTN_H - PAD;
        for (class_364 child : method_25396()) {
            if (!(child instanceof class_339 widget)) continue;
            if (widget == saveBtn || widget == closeBtn) continue;
            boolean vis = widget.method_46427() < bot && widget.method_46427() + widget.method_25364() > top;
            widget.field_22764 = vis; widget.field_22763 = vis;
        }
    }

    private void save() {
        TranslatorConfig cfg = TranslatorConfig.get();
        cfg.selectedApi = selectedApi;

        // Text is trimmed, and blank languages fall back to auto for the source and en for both
        // targets.
        cfg.sourceLanguage     = selSrc   == null || selSrc.isBlank()   ? "auto" : selSrc.trim();
        cfg.targetLanguage     = selTgt   == null || selTgt.isBlank()   ? "en"   : selTgt.trim();
        cfg.incomingTargetLang = selInTgt == null || selInTgt.isBlank() ? "en"   : selInTgt.trim();

        // A blank field leaves the stored key, URL or model untouched, so a stored value cannot be
        // cleared from here. Each switch writes only the selected API's slot, and ids without a
        // case store nothing.
        if (keyField != null && !keyField.method_1882().isBlank()) {
            switch (selectedApi) {
                case "deepl"          -> cfg.deeplApiKey          = keyField.method_1882().trim();
                case "gemini"         -> cfg.geminiApiKey         = keyField.method_1882().trim();
                case "libretranslate" -> cfg.libreTranslateApiKey = keyField.method_1882().trim();
                case "claude"         -> cfg.claudeApiKey         = keyField.method_1882().trim();
                case "openai"         -> cfg.openaiApiKey         = keyField.method_1882().trim();
                case "deepseek"       -> cfg.deepseekApiKey       = keyField.method_1882().trim();
            }
        }
        if (urlField != null && !urlField.method_1882().isBlank()) {
            switch (selectedApi) {
                case "lingva"         -> cfg.lingvaUrl          = urlField.method_1882().trim();
                case "libretranslate" -> cfg.libreTranslateUrl  = urlField.method_1882().trim();
            }
        }
        if (modelField != null && !modelField.method_1882().isBlank()) {
            switch (selectedApi) {
                case "gemini"   -> cfg.geminiModel   = modelField.method_1882().trim();
                case "claude"   -> cfg.claudeModel   = modelField.method_1882().trim();
                case "openai"   -> cfg.openaiModel   = modelField.method_1882().trim();
                case "deepseek" -> cfg.deepseekModel = modelField.method_1882().trim();
            }
        }
        // The prompt is stored untrimmed, into the Gemini prompt when Gemini is selected and into
        // the shared prompt otherwise.
        if (promptField != null && !promptField.method_1882().isBlank()) {
            if (isGemini()) cfg.geminiPrompt = promptField.method_1882();
            else cfg.aiPrompt = promptField.method_1882();
        }

        // STT
        cfg.sttProvider   = selSttProvider;
        cfg.sttMicrophone = selSttMic;
        // The STT key is stored only for the provider that needs one, and only when it is not
        // blank.
        if (sttKeyField != null && !sttKeyField.method_1882().isBlank()) {
            if ("witai".equals(selSttProvider))   cfg.witaiApiKey    = sttKeyField.method_1882().trim();
            if ("deepgram".equals(selSttProvider)) cfg.deepgramApiKey = sttKeyField.method_1882().trim();
        }

        // The config is written once, then the screen closes back to its parent.
        TranslatorConfig.save();
        method_25419();
    }

    // ── Rendering ─────────────────────────────────────────────────────────────

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        // Draws the dimmed backdrop, the panel at its visible height, a 1 px border and a faint
        // inner line under the top edge.
        int px = px(); int py = py(); int pw = panelW(); int ph = visibleH();
        ctx.method_25294(0, 0, field_22789, field_22790, 0x99000000);
        ctx.method_25294(px, py, px+pw, py+ph, 0xEE060614);
        ctx.method_25294(px, py, px+pw, py+1, 0xFF3355BB);
        ctx.method_25294(px, py+ph-1, px+pw, py+ph, 0xFF3355BB);
        ctx.method_25294(px, py, px+1, py+ph, 0xFF3355BB);
        ctx.method_25294(px+pw-1, py, px+pw, py+ph, 0xFF3355BB);
        ctx.method_25294(px+1, py+1, px+pw-1, py+2, 0x334466BB);
        // The scrollbar appears only when content overflows. Its thumb is the track height scaled
        // by the visible share, at least 12 px, and it slides with scrollOffset. For example, 400
        // visible of 800 gives a 332 px track and a 166 px thumb, which sits 83 px down at offset
        // 200 of 400.
        if (maxScroll() > 0) {
            int sbX = px + pw - 5;
            int sbY1 = py + PAD + SEC_H + GAP, sbY2 = py + ph - BTN_H - PAD - GAP;
            int sbH = sbY2 - sbY1;
            if (sbH > 0) {
                ctx.method_25294(sbX, sbY1, sbX+3, sbY2, 0x22FFFFFF);
                int tH = Math.max(12, sbH * visibleH() / panelH());
                int tY = sbY1 + (sbH - tH) * scrollOffset / maxScroll();
                ctx.method_25294(sbX, tY, sbX+3, tY+tH, 0xAA6688CC);
            }
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        // Widgets draw first through super, then the labels draw on top of them.
        super.method_25394(ctx, mx, my, delta);
        // Labels are clipped to the band from the title strip down to BTN_H + 28 above the panel
        // bottom.
        int py = py(); int clipTop = py + PAD + SEC_H, clipBot = py + visibleH() - BTN_H - 28;
        ctx.method_44379(px(), clipTop, px() + panelW(), clipBot);

        for (Lbl lbl : labels) {
            if (lbl.sec()) {
                // Headings get an arrow prefix and a shadow. A thin rule runs from 6 px past the
                // text to the right padding, drawn only when there is room for it.
                String text = "▶ " + lbl.msg();
                int tw = field_22793.method_1727(text);
                ctx.method_51433(field_22793, text, lbl.x(), lbl.y() + 2, lbl.color(), true);
                int lx = lbl.x() + tw + 6, ly = lbl.y() + 6, le = px() + panelW() - PAD;
                if (lx < le) ctx.method_25294(lx, ly, le, ly + 1, 0x663355BB);
            } else {
                ctx.method_51433(field_22793, lbl.msg(), lbl.x(), lbl.y(), lbl.color(), false);
            }
        }
        // Gemini status
        if (isGemini() && !statusMsg.isBlank()) {
            // Text starting with "Key OK" or containing "models —" is green, text starting with
            // "Connect" or "Load" is yellow, and anything else, such as an empty or invalid key,
            // is red.
            int col = statusMsg.startsWith("Key OK") || statusMsg.contains("models —") ? 0xFF55FF55
                    : statusMsg.startsWith("Connect") || statusMsg.startsWith("Load") ? 0xFFAAAA00 : 0xFFFF6666;
            // Draw below the Gemini key buttons, located relative to the prompt label
            String promptKey = GuiStrings.get("lbl.prompt");
            // The offsets follow the build step: SGAP past the label, FLD_H + GAP past the prompt
            // field, and BTN_H + GAP past the button row. If no label matches, nothing is drawn.
            for (Lbl lbl : labels) {
                if (!lbl.sec() && lbl.msg().equals(promptKey)) {
                    ctx.method_51433(field_22793, statusMsg, px()+PAD, lbl.y()+SGAP+FLD_H+GAP+BTN_H+GAP, col, false);
                    break;
                }
            }
        }

        ctx.method_44380();

        // Title and divider, drawn outside the clip region
        ctx.method_27534(field_22793, class_2561.method_43470(GuiStrings.get("title")),
                field_22789 / 2, py + PAD, 0xFF99BBFF);
        ctx.method_25294(px() + PAD, py + PAD + SEC_H + 2, px() + panelW() - PAD, py + PAD + SEC_H + 3, 0x443355BB);
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Closing always returns to the parent given at construction, without saving.
     */
    @Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(parent); }
}
