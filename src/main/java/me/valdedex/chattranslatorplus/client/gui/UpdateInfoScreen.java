/*
 * Shows a centred panel with a versioned title, the Changelog lines and four buttons: two open
 * links, one stops future showings, one closes. Size and position are recomputed from the window
 * on every call through panelW, px, panelH and py, so the layout and both draw methods agree
 * without stored fields. Height grows by LINE_H for each Changelog line. Closing always sets the
 * current screen to null rather than returning to an earlier one.
 */
package me.valdedex.chattranslatorplus.client.gui;

import java.net.URI;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * "What's New" overlay: a translucent panel over the pause-less game with the
 * changelog and links to the wiki and Discord.
 */
@Environment(EnvType.CLIENT)
public class UpdateInfoScreen extends class_437 {

    private static final String URL_WIKI    = "https://docs.example/wiki/mod";
    private static final String URL_DISCORD = "https://discord.gg/exampleinvite";

    /**
     * Upper bound on width; panelW shrinks to the window width minus 8.
     */
    private static final int W       = 420;
    private static final int PAD     = 16;
    private static final int GAP     = 6;
    private static final int BTN_H   = 16;
    private static final int LINE_H  = 11;

    private static final int COL_WIKI     = 0xFF1E4FAA;
    private static final int COL_DISCORD  = 0xFF5865F2;
    private static final int COL_DONTSHOW = 0xFF444444;
    private static final int COL_CLOSE    = 0xFF222244;

    public UpdateInfoScreen() {
        super(class_2561.method_43470("What's New"));
    }

    private int panelW() { return Math.min(W, this.field_22789 - 8); }
    private int px() { return this.field_22789 / 2 - panelW() / 2; }

    /**
     * Title row 20, divider 1, gap 12, changelog, gap 12, link row, gap 12, close row; with 8
     * lines, 16+20+1+12+88+12+16+12+16+16 = 209.
     */
    private int panelH() {
        return PAD + 20 + 1 + 12
            + Changelog.WHATS_NEW.size() * LINE_H
            + 12 + BTN_H + 12 + BTN_H + PAD;
    }

    /**
     * Clamped to 4 so a short window pins the panel near the top.
     */
    private int py() { return Math.max(4, this.field_22790 / 2 - panelH() / 2); }

    @Override
    protected void method_25426() {
        super.method_25426();

        int bx = px() + PAD;
        int bw = panelW() - PAD * 2;
        // Two equal halves with GAP between; at full width bw = 388 and hw = (388 - 6) / 2 = 191.
        int hw = (bw - GAP) / 2;

        // Both rows are measured up from the bottom padding, mirroring the tail of panelH: the
        // close row, then 12px, then the link row.
        int linkY  = py() + panelH() - PAD - BTN_H - 12 - BTN_H;
        int closeY = py() + panelH() - PAD - BTN_H;

        method_37063(new LinkButton(bx, linkY, hw, BTN_H,
                class_2561.method_43470("Wiki"), () -> openUrl(URL_WIKI), COL_WIKI));
        method_37063(new LinkButton(bx + hw + GAP, linkY, hw, BTN_H,
                class_2561.method_43470("Discord"), () -> openUrl(URL_DISCORD), COL_DISCORD));
        method_37063(new LinkButton(bx, closeY, hw, BTN_H,
                class_2561.method_43470("Don't show again"), () -> {
                    // The flag is set on the shared config before save, so it persists; the screen
                    // then closes.
                    TranslatorConfig cfg = TranslatorConfig.get();
                    cfg.showUpdateNotes = false;
                    TranslatorConfig.save();
                    method_25419();
                }, COL_DONTSHOW));
        method_37063(new LinkButton(bx + hw + GAP, closeY, hw, BTN_H,
                class_2561.method_43470("Close"), this::method_25419, COL_CLOSE));
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        int px = px(), py = py(), ph = panelH(), pw = panelW();

        // Dims the whole window, then draws the panel fill and a 1px frame on top.
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0xAA000000);

        ctx.method_25294(px, py, px + pw, py + ph, 0xCC0B0B1A);

        int fr = 0xFF3355BB;
        ctx.method_25294(px,          py,          px + pw, py + 1,  fr);
        ctx.method_25294(px,          py + ph - 1, px + pw, py + ph, fr);
        ctx.method_25294(px,          py,          px + 1,  py + ph, fr);
        ctx.method_25294(px + pw - 1, py,          px + pw, py + ph, fr);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);

        int cx  = this.field_22789 / 2;
        int px  = px(), py = py();
        int lx  = px + PAD;
        int y   = py + PAD;

        class_2561 title = class_2561.method_43473()
                .method_10852(class_2561.method_43470("What's new in ")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1068)))
                .method_10852(class_2561.method_43470(Changelog.VERSION + "?")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1054).method_10982(true)));
        ctx.method_27534(this.field_22793, title, cx, y, 0xFFFFFFFF);
        // Each advance of y matches a term in panelH, so the changelog ends just above the
        // reserved gap and button rows.
        y += 20;

        ctx.method_25294(lx, y, px() + panelW() - PAD, y + 1, 0xFF334466);
        y += 12 + 1;

        for (class_2561 line : Changelog.WHATS_NEW) {
            ctx.method_51439(this.field_22793, line, lx, y, 0xFFBBBBBB, false);
            y += LINE_H;
        }
    }

    private void openUrl(String url) {
        // Any exception, including a malformed address rejected by URI.create, is swallowed, so a
        // failed open leaves the screen as it was.
        try { class_156.method_668().method_673(URI.create(url)); }
        catch (Exception ignored) {}
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Sets the current screen to null instead of returning to a parent.
     */
    @Override public void method_25419() { if (this.field_22787 != null) this.field_22787.method_1507(null); }

    @Environment(EnvType.CLIENT)
    private static final class LinkButton extends class_339 {
        private final Runnable action;
        private final int bg;

        LinkButton(int x, int y, int w, int h, class_2561 label, Runnable action, int bg) {
            super(x, y, w, h, label);
            this.action = action;
            this.bg = bg;
        }

        @Override
        public void method_25348(class_11909 click, boolean doubleClick) {
            // Every click runs the action, single or double.
            action.run();
        }

        @Override
        protected void method_47399(class_6382 output) {}

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // The fill is brightened on hover and the border once more from the fill, so the
            // border is always one step lighter.
            int fill = method_49606() ? brighten(bg) : bg;
            int border = brighten(fill);
            ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), fill);
            ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + 1, border);
            ctx.method_25294(method_46426(), method_46427() + method_25364() - 1, method_46426() + method_25368(), method_46427() + method_25364(), border);
            ctx.method_25294(method_46426(), method_46427(), method_46426() + 1, method_46427() + method_25364(), border);
            ctx.method_25294(method_46426() + method_25368() - 1, method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), border);
            // Label centred; for BTN_H 16 the text sits (16 - 8) / 2 = 4px below the top.
            ctx.method_27534(class_310.method_1551().field_1772, method_25369(),
                    method_46426() + method_25368() / 2, method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF);
        }

        /**
         * Adds 35 to each colour channel, capped at 255, keeping alpha: 0xFF1E4FAA becomes
         * 0xFF4172CD.
         */
        private static int brighten(int argb) {
            int a = (argb >> 24) & 0xFF;
            int r = Math.min(255, ((argb >> 16) & 0xFF) + 35);
            int g = Math.min(255, ((argb >> 8) & 0xFF) + 35);
            int b = Math.min(255, (argb & 0xFF) + 35);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
