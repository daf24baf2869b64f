// Stand-in for Minecraft's TextRenderer (net.minecraft.class_327): a fixed metric, 6 px per character.
package net.minecraft;

public class class_327 {
    /**
     * Every character is 6 px wide here; Minecraft measures each glyph.
     */
    public static final int CHAR_W = 6;
    /** Line height. */
    public final int field_2000 = 9;

    /** Width in pixels; § formatting codes take no room. */
    public int method_1727(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            if (s.charAt(i) == '§' && i + 1 < s.length()) { i++; continue; }
            n++;
        }
        return n * CHAR_W;
    }
}
