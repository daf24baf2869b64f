/*
 * Shows a centered info panel over a darkened backdrop, with a styled title, a description that
 * ends in a changelog block, a row of four link buttons and a full-width Close button. The layout
 * comes from the current screen size on every call, through panelW, px, panelH and py. The three
 * overrides must agree on it: method_25426 places the buttons measuring up from the panel bottom,
 * while method_25394 draws text measuring down from its top. Link buttons open their address
 * through openUrl, and Close calls method_25419.
 */
package me.valdedex.chattranslatorplus.client.gui;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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

@Environment(EnvType.CLIENT)
public class WelcomeScreen extends class_437 {

    private static final String URL_WIKI     = "https://studio.example/wiki/chattranslatorplus";
    private static final String URL_DISCORD  = "https://discord.gg/exampleinvite";
    private static final String URL_WEBSITE  = "https://studio.example/";
    private static final String URL_DOWNLOAD = "https://studio.example/download/chattranslatorplus";

    /**
     * Panel width cap. panelW() shrinks it to the screen width minus 8, e.g. a 300-wide screen
     * gives 292.
     */
    private static final int W       = 420;
    /**
     * Inner margin on every side of the panel; panelH, method_25426 and method_25394 all count it,
     * so changing it moves the text and the buttons together.
     */
    private static final int PAD     = 16;
    private static final int GAP     = 6;
    private static final int BTN_H   = 16;
    private static final int LINE_H  = 11;

    private static final int COL_WIKI     = 0xFF1E4FAA;
    private static final int COL_DISCORD  = 0xFF5865F2;
    private static final int COL_WEBSITE  = 0xFF1E7A3E;
    private static final int COL_DOWNLOAD = 0xFFAA6600;
    private static final int COL_CLOSE    = 0xFF222244;

    /**
     * dim, label, sep and api each wrap a literal string in a style that sets only an RGB color
     * with no alpha byte; they differ only in which color they fix.
     */
    private static class_2561 dim(String s) {
        return class_2561.method_43470(s).method_10862(class_2583.field_24360.method_36139(0xBBBBBB));
    }
    private static class_2561 label(String s) {
        return class_2561.method_43470(s).method_10862(class_2583.field_24360.method_36139(0xDDDDDD));
    }
    private static class_2561 sep() {
        return class_2561.method_43470("  \u00b7  ").method_10862(class_2583.field_24360.method_36139(0x556688));
    }
    private static class_2561 api(String s, int color) {
        return class_2561.method_43470(s).method_10862(class_2583.field_24360.method_36139(color));
    }

    /**
     * List.of makes this list unmodifiable, which is why buildDescription copies it before
     * appending. Each dim("") entry is a blank spacer row that method_25394 skips drawing but
     * still advances past.
     */
    private static final List<class_2561> BASE_DESCRIPTION = List.of(
            dim("ChatTranslatorPlus is a client-side Fabric mod that translates your"),
            dim("chat messages in real time as you type, before you send anything."),
            dim(""),
            dim("An overlay appears above the chat field showing the translation."),
            dim("Press Tab to apply it, then Enter to send. If you don't press Tab,"),
            dim("your message is sent exactly as you typed it."),
            dim(""),
            dim("Supported APIs:"),
            class_2561.method_43473()
                    .method_10852(label("  Free:   ")).method_10852(api("Google Translate", 0x4285F4))
                    .method_10852(sep()).method_10852(api("MyMemory", 0x00B4D8))
                    .method_10852(sep()).method_10852(api("Lingva", 0x4DB6AC)),
            class_2561.method_43473()
                    .method_10852(label("  AI:     ")).method_10852(api("Gemini", 0x8AB4F8))
                    .method_10852(sep()).method_10852(api("Claude", 0xD97757))
                    .method_10852(sep()).method_10852(api("ChatGPT", 0x74AA9C))
                    .method_10852(sep()).method_10852(api("DeepSeek", 0x4D6BFE)),
            class_2561.method_43473()
                    .method_10852(label("  Other:  ")).method_10852(api("DeepL", 0x5588DD))
                    .method_10852(sep()).method_10852(api("LibreTranslate", 0xFF7043)),
            dim(""),
            dim("Open settings with the \\ key. AI models support tone prefixes"),
            dim("(e.g. [formal], [funny], [pirate]) to restyle your message.")
    );

    /**
     * Built once during class initialization, after BASE_DESCRIPTION because static fields
     * initialize in source order; if this were declared first, buildDescription would hand null to
     * the ArrayList constructor and throw. Its size fixes the panel height.
     */
    private static final List<class_2561> DESCRIPTION = buildDescription();

    private static List<class_2561> buildDescription() {
        List<class_2561> lines = new ArrayList<>(BASE_DESCRIPTION);
        lines.add(dim(""));
        // Bold heading placed between the fixed text and the Changelog.WHATS_NEW lines, after one
        // blank spacer row.
        lines.add(class_2561.method_43470("What's new in " + Changelog.VERSION + "?")
                .method_10862(class_2583.field_24360.method_36139(0xFFDD55).method_10982(true)));
        lines.addAll(Changelog.WHATS_NEW);
        return lines;
    }

    public WelcomeScreen() {
        super(class_2561.method_43470("Welcome"));
    }

    private int panelW() { return Math.min(W, field_22789 - 8); }
    /**
     * Centers with integer division; e.g. an 854-wide screen gives 427 - 210 = 217.
     */
    private int px()  { return field_22789 / 2 - panelW() / 2; }

    // Title block, description lines, then the link row and the close button.
    private int panelH() {
        // The fixed parts sum to 121 (16+11+9+13 above the text, 12+16+12+16+16 below it), plus 11
        // per description row, so 20 rows give 341. The top part matches the y steps in
        // method_25394, and the bottom part matches linkY and closeY.
        return PAD + LINE_H + 9 + 13 + DESCRIPTION.size() * LINE_H + 12 + BTN_H + 12 + BTN_H + 16;
    }

    private int py() {
        // Centers vertically but never above y=4; e.g. a 240-tall screen with a 341-tall panel
        // gives 120 - 170 = -50, which is clamped to 4.
        return Math.max(4, field_22790 / 2 - panelH() / 2);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int inner = px() + PAD;
        int fw    = panelW() - PAD * 2;
        // The four buttons share the inner width minus three gaps; with a 420-wide panel, fw is
        // 388 and btnW is (388-18)/4 = 92, so the row ends at inner+386 and 2 pixels stay empty.
        int btnW  = (fw - GAP * 3) / 4;
        // The Close row ends PAD above the panel bottom, and the link row sits 12 pixels above
        // Close.
        int linkY = py() + panelH() - PAD - BTN_H - 12 - BTN_H;
        int closeY = py() + panelH() - PAD - BTN_H;

        method_37063(new LinkButton(inner, linkY, btnW, BTN_H,
                class_2561.method_43470("Wiki"),    () -> openUrl(URL_WIKI),     COL_WIKI));
        method_37063(new LinkButton(inner + (btnW + GAP), linkY, btnW, BTN_H,
                class_2561.method_43470("Discord"), () -> openUrl(URL_DISCORD),  COL_DISCORD));
        method_37063(new LinkButton(inner + (btnW + GAP) * 2, linkY, btnW, BTN_H,
                class_2561.method_43470("Website"), () -> openUrl(URL_WEBSITE),  COL_WEBSITE));
        method_37063(new LinkButton(inner + (btnW + GAP) * 3, linkY, btnW, BTN_H,
                class_2561.method_43470("Download"),() -> openUrl(URL_DOWNLOAD), COL_DOWNLOAD));
        method_37063(new LinkButton(inner, closeY, fw, BTN_H,
                class_2561.method_43470("Close"),   this::method_25419,          COL_CLOSE));
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        int px = px(), py = py(), ph = panelH(), pw = panelW();
        // Draws a translucent layer over the whole screen, then the panel body, then four 1-pixel
        // strips for the top, bottom, left and right edges.
        ctx.method_25294(0, 0, field_22789, field_22790, 0xAA000000);
        ctx.method_25294(px, py, px + pw, py + ph, 0xCC0B0B1A);
        ctx.method_25294(px,       py,       px + pw, py + 1,      0xFF3355BB);
        ctx.method_25294(px,       py + ph-1,px + pw, py + ph,     0xFF3355BB);
        ctx.method_25294(px,       py,       px + 1,  py + ph,     0xFF3355BB);
        ctx.method_25294(px + pw-1,py,       px + pw, py + ph,     0xFF3355BB);
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);
        int cx = field_22789 / 2, inner = px() + PAD;
        int y  = py() + PAD;

        class_2561 title = class_2561.method_43473()
                .method_10852(class_2561.method_43470("Welcome to ")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1068)))
                .method_10852(class_2561.method_43470("Chat")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1080).method_10982(true)))
                .method_10852(class_2561.method_43470("Translator")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1060).method_10982(true)))
                .method_10852(class_2561.method_43470("+")
                        .method_10862(class_2583.field_24360.method_10977(class_124.field_1054).method_10982(true)));
        ctx.method_27534(field_22793, title, cx, y, 0xFFFFFFFF);
        // After this step the divider lands at py+36 and the text starts at py+49, which is the 49
        // that panelH reserves above the description.
        y += LINE_H + 9;

        ctx.method_25294(inner, y, px() + panelW() - PAD, y + 1, 0xFF334466);
        y += 13;

        for (class_2561 line : DESCRIPTION) {
            // A spacer row is not drawn, but y still advances by LINE_H, which keeps the rows in
            // step with panelH.
            if (!line.getString().isEmpty())
                ctx.method_51439(field_22793, line, inner, y, 0xFFBBBBBB, false);
            y += LINE_H;
        }
    }

    private void openUrl(String url) {
        // URI.create throws IllegalArgumentException on malformed input; that and any failure from
        // method_673 are swallowed, so a failed open leaves the screen as it was and shows no
        // message.
        try { class_156.method_668().method_673(URI.create(url)); } catch (Exception ignored) {}
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Does nothing when field_22787 is null; otherwise it passes null to method_1507.
     */
    @Override public void method_25419() { if (field_22787 != null) field_22787.method_1507(null); }

    @Environment(EnvType.CLIENT)
    private static final class LinkButton extends class_339 {
        private final Runnable action;
        private final int bg;

        LinkButton(int x, int y, int w, int h, class_2561 label, Runnable action, int bg) {
            super(x, y, w, h, label);
            this.action = action;
            this.bg     = bg;
        }

        @Override
        public void method_25348(class_11909 click, boolean doubleClick) {
            action.run();
        }

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            // When method_49606 is true, the fill is brightened once and the border twice, so the
            // border always stays one brighten step above the fill.
            int fill   = method_49606() ? brighten(bg) : bg;
            int border = brighten(fill);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), fill);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + method_25368(), method_46427() + 1,              border);
            ctx.method_25294(method_46426(), method_46427() + method_25364() - 1,
                    method_46426() + method_25368(), method_46427() + method_25364(), border);
            ctx.method_25294(method_46426(), method_46427(),
                    method_46426() + 1, method_46427() + method_25364(),              border);
            ctx.method_25294(method_46426() + method_25368() - 1, method_46427(),
                    method_46426() + method_25368(), method_46427() + method_25364(), border);
            // The label is centered on the button's middle x; (h-8)/2 gives a 4-pixel top offset
            // for a 16-high button.
            ctx.method_27534(class_310.method_1551().field_1772, method_25369(),
                    method_46426() + method_25368() / 2,
                    method_46427() + (method_25364() - 8) / 2, 0xFFFFFFFF);
        }

        @Override
        protected void method_47399(class_6382 output) {}

        /**
         * Adds 35 to each color channel, capped at 255, and keeps alpha; e.g. 0x80F0F0F0 gives
         * 240+35 = 275 per channel, clamped to 255, which yields 0x80FFFFFF.
         */
        private static int brighten(int argb) {
            int a = (argb >> 24) & 0xFF;
            int r = Math.min(255, ((argb >> 16) & 0xFF) + 35);
            int g = Math.min(255, ((argb >>  8) & 0xFF) + 35);
            int b = Math.min(255, ( argb        & 0xFF) + 35);
            return (a << 24) | (r << 16) | (g << 8) | b;
        }
    }
}
