// Stand-in for Minecraft's Formatting (net.minecraft.class_124): the sixteen colour codes.
package net.minecraft;

public enum class_124 {
    field_1074('0', 0x000000), // BLACK
    field_1058('1', 0x0000AA), // DARK_BLUE
    field_1077('2', 0x00AA00), // DARK_GREEN
    field_1062('3', 0x00AAAA), // DARK_AQUA
    field_1079('4', 0xAA0000), // DARK_RED
    field_1064('5', 0xAA00AA), // DARK_PURPLE
    field_1065('6', 0xFFAA00), // GOLD
    field_1080('7', 0xAAAAAA), // GRAY
    field_1063('8', 0x555555), // DARK_GRAY
    field_1078('9', 0x5555FF), // BLUE
    field_1060('a', 0x55FF55), // GREEN
    field_1075('b', 0x55FFFF), // AQUA
    field_1061('c', 0xFF5555), // RED
    field_1076('d', 0xFF55FF), // LIGHT_PURPLE
    field_1054('e', 0xFFFF55), // YELLOW
    field_1068('f', 0xFFFFFF); // WHITE

    private final char code;
    private final Integer color;

    class_124(char code, int color) {
        this.code = code;
        this.color = color;
    }

    /** The character after § that selects this formatting. */
    public char code() {
        return code;
    }

    public Integer colorValue() {
        return color;
    }

    /** The formatting for a § code (either case), or null. */
    public static class_124 byCode(char c) {
        char lower = Character.toLowerCase(c);
        for (class_124 f : values()) if (f.code == lower) return f;
        return null;
    }
}
