/*
 * Shows a searchable list of language codes and names, and passes the chosen code to a callback
 * before going back to the parent screen. The constructor builds `all` once. method_25426 then
 * computes the layout. applyFilter narrows `all` into `filtered` by a case-insensitive substring
 * match on name or code. rebuildRows turns the slice of `filtered` starting at scrollOffset into
 * at most VISIBLE_ROWS LangRow widgets. The search callback and the scroll handler both rerun that
 * chain, so `filtered`, `scrollOffset` and `rows` change together. Rows read panelX and listTop,
 * which are only set by method_25426.
 */
package me.valdedex.chattranslatorplus.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import me.valdedex.chattranslatorplus.client.GuiStrings;
import me.valdedex.chattranslatorplus.client.LanguageList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * Searchable language picker. Type to filter by name or code, scroll through
 * a fixed window of matches, click to select.
 */
@Environment(EnvType.CLIENT)
public class LanguagePickerScreen extends class_437 {

    /**
     * Upper bound on panel width; on narrow windows the panel shrinks to the window width minus 8.
     */
    private static final int W = 320;
    private static final int PAD = 14;
    private static final int FLD_H = 16;
    private static final int BTN_H = 18;
    private static final int ROW_H = 14;
    private static final int VISIBLE_ROWS = 12;

    private final class_437 parent;
    private final String heading;
    private final boolean includeAuto;
    private final String current;
    private final Consumer<String> onSelect;

    /**
     * `all` keeps every entry in a fixed order, `filtered` holds the current matches, and `rows`
     * holds only the row widgets now added to the screen, so they can be removed on the next
     * rebuild.
     */
    private final List<Map.Entry<String, String>> all = new ArrayList<>();
    private final List<Map.Entry<String, String>> filtered = new ArrayList<>();
    private final List<LangRow> rows = new ArrayList<>();

    private class_342 searchField;
    private int scrollOffset = 0;

    private int panelX, panelY, panelW, panelH;
    private int listTop;

    public LanguagePickerScreen(class_437 parent, String heading, boolean includeAuto, String current, Consumer<String> onSelect) {
        super(class_2561.method_43470(heading));
        this.parent      = parent;
        this.heading     = heading;
        this.includeAuto = includeAuto;
        // A null code becomes "" so the equalsIgnoreCase check in LangRow never gets null; in that
        // case no real code matches and no row is highlighted.
        this.current     = current == null ? "" : current;
        this.onSelect    = onSelect;

        // Added before the language list so "auto" heads the unfiltered list.
        if (includeAuto) all.add(Map.entry("auto", GuiStrings.get("lang.auto")));
        all.addAll(LanguageList.LANGUAGES.entrySet());
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        panelW = Math.min(W, this.field_22789 - 8);
        panelX = this.field_22789 / 2 - panelW / 2;

        int innerW = panelW - PAD * 2;

        int listH = VISIBLE_ROWS * ROW_H;
        panelH = PAD + 10 + 8 + FLD_H + 8 + listH + 10 + BTN_H + PAD;
        // Clamped to 4 so a window shorter than the panel pins it near the top instead of giving a
        // negative y.
        panelY = Math.max(4, this.field_22790 / 2 - panelH / 2);

        int x = panelX + PAD;
        int y = panelY + PAD + 10 + 8;

        String hint = GuiStrings.get("lang.search");
        searchField = new class_342(this.field_22793, x, y, innerW, FLD_H, class_2561.method_43470(""));
        searchField.method_1880(40);
        searchField.method_1887(hint);
        // On every edit the hint shows only while the field is empty, and the list jumps back to
        // the first match.
        searchField.method_1863(s -> {
            searchField.method_1887(s.isEmpty() ? hint : null);
            applyFilter(s);
            scrollOffset = 0;
            rebuildRows();
        });
        method_37063(searchField);
        method_48265(searchField);

        y += FLD_H + 8;
        listTop = y;

        int btnY = panelY + panelH - PAD - BTN_H;
        method_37063(class_4185.method_46430(class_2561.method_43470(GuiStrings.get("btn.close")), bb -> method_25419())
            .method_46434(x, btnY, innerW, BTN_H).method_46431());

        // Fills the list from the field's text so rows exist before the first frame.
        applyFilter(searchField.method_1882());
        rebuildRows();
    }

    private void applyFilter(String q) {
        filtered.clear();
        // A null or blank query matches every entry.
        String s = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        for (Map.Entry<String, String> e : all) {
            if (s.isEmpty()
                    || e.getValue().toLowerCase(Locale.ROOT).contains(s)
                    || e.getKey().toLowerCase(Locale.ROOT).contains(s)) {
                filtered.add(e);
            }
        }
        // Highest offset that still fills the window: 30 matches give 18, and 12 or fewer give 0;
        // stale offsets are clamped after the list shrinks.
        int maxOff = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (scrollOffset > maxOff) scrollOffset = maxOff;
        if (scrollOffset < 0) scrollOffset = 0;
    }

    /** Rebuild the visible window of row widgets from `filtered` at `scrollOffset`. */
    private void rebuildRows() {
        // Old rows are taken off the screen before the list is cleared, so widgets from an earlier
        // window are no longer on screen.
        for (LangRow r : rows) method_37066(r);
        rows.clear();

        int innerW = panelW - PAD * 2;
        int rowW = innerW - 6; // leave a 6px gutter on the right for the scrollbar
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = scrollOffset + i;
            if (idx >= filtered.size()) break;
            Map.Entry<String, String> e = filtered.get(idx);
            LangRow row = new LangRow(panelX + PAD, listTop + i * ROW_H, rowW, ROW_H, e.getKey(), e.getValue());
            rows.add(row);
            method_37063(row);
        }
    }

    /**
     * The callback runs first and the screen closes after it, so a selection always returns to the
     * parent.
     */
    private void select(String code) {
        onSelect.accept(code);
        method_25419();
    }

    @Override
    public boolean method_25401(double mx, double my, double hScroll, double vScroll) {
        int maxOff = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Each wheel event moves exactly one row whatever its size; positive vScroll lowers the
        // offset, and the result stays within 0 and maxOff. It always returns true.
        int n = Math.max(0, Math.min(maxOff, scrollOffset - (int) Math.signum(vScroll)));
        if (n != scrollOffset) {
            scrollOffset = n;
            rebuildRows();
        }
        return true;
    }

    @Override
    public void method_25420(class_332 ctx, int mx, int my, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);
        ctx.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xEE060614);

        int fr = 0xFF3355BB;
        ctx.method_25294(panelX,            panelY,             panelX + panelW, panelY + 1,      fr);
        ctx.method_25294(panelX,            panelY + panelH-1,  panelX + panelW, panelY + panelH, fr);
        ctx.method_25294(panelX,            panelY,             panelX + 1,      panelY + panelH, fr);
        ctx.method_25294(panelX + panelW-1, panelY,             panelX + panelW, panelY + panelH, fr);

        int maxOff = Math.max(0, filtered.size() - VISIBLE_ROWS);
        if (maxOff > 0) {
            // The track sits in the right padding, 2px past the list area, to the right of the
            // rows' 6px gutter.
            int sbX = panelX + panelW - PAD + 2;
            int sbY1 = listTop;
            int sbY2 = listTop + VISIBLE_ROWS * ROW_H;
            int sbH = sbY2 - sbY1;
            ctx.method_25294(sbX, sbY1, sbX + 3, sbY2, 0x22FFFFFF);
            // Thumb height is the visible fraction of the track, at least 12px: with 48 matches,
            // 168 * 12 / 48 = 42.
            int tH = Math.max(12, sbH * VISIBLE_ROWS / filtered.size());
            // Same example: maxOff is 36, so at offset 18 the thumb starts (168 - 42) * 18 / 36 =
            // 63px below the track top.
            int tY = sbY1 + (sbH - tH) * scrollOffset / maxOff;
            ctx.method_25294(sbX, tY, sbX + 3, tY + tH, 0xAA6688CC);
        }
    }

    @Override
    public void method_25394(class_332 ctx, int mx, int my, float delta) {
        super.method_25394(ctx, mx, my, delta);

        ctx.method_27534(this.field_22793, class_2561.method_43470(heading),
            this.field_22789 / 2, panelY + PAD, 0xFF99BBFF);

        // Shown only when nothing matches, one row below the top of the list.
        if (filtered.isEmpty()) {
            ctx.method_27534(this.field_22793, class_2561.method_43470(GuiStrings.get("lang.none")),
                this.field_22789 / 2, listTop + ROW_H + 6, 0xFF888888);
        }
    }

    @Override public boolean method_25421() { return false; }
    /**
     * Replaces this screen with the parent; the close button and every selection go through here.
     */
    @Override public void method_25419() {
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    @Environment(EnvType.CLIENT)
    private class LangRow extends class_339 {
        private final String code;
        private final String name;

        LangRow(int x, int y, int w, int h, String code, String name) {
            super(x, y, w, h, class_2561.method_43470(name));
            this.code = code;
            this.name = name;
        }

        @Override
        public void method_25348(class_11909 click, boolean doubleClick) {
            // Any click selects, single or double.
            select(code);
        }

        @Override
        protected void method_47399(class_6382 output) {}

        @Override
        protected void method_48579(class_332 ctx, int mx, int my, float delta) {
            boolean hov = method_49606();
            // Marks the row whose code equals the constructor's current code, ignoring case.
            boolean cur = code.equalsIgnoreCase(current);

            // Hover colour wins over the current-selection colour.
            int row = hov ? 0x66446688 : cur ? 0x55335577 : 0x22111122;
            ctx.method_25294(method_46426(), method_46427(), method_46426() + method_25368(), method_46427() + method_25364(), row);
            if (cur) {
                ctx.method_25294(method_46426(), method_46427(), method_46426() + 2, method_46427() + method_25364(), 0xFF5588CC);
            }

            class_327 tr = class_310.method_1551().field_1772;
            // Centres 8px-high text; with ROW_H 14 the text sits 3px below the row top.
            int ty = method_46427() + (method_25364() - 8) / 2;
            ctx.method_51433(tr, name, method_46426() + 8, ty,
                hov ? 0xFFFFFFFF : cur ? 0xFFCCE0FF : 0xFFBBBBBB, false);

            String c = "(" + code + ")";
            int cw = tr.method_1727(c);
            // The code in brackets is right-aligned 6px in from the row's right edge.
            ctx.method_51433(tr, c, method_46426() + method_25368() - cw - 6, ty, 0xFF667799, false);
        }
    }
}
