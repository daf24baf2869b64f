// Stand-in for Minecraft's ChatHud (net.minecraft.class_338): keeps the chat lines and prints each one.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private final List<class_2561> lines = new ArrayList<>();

    /** addMessage(Text): printed as seen (no § codes), with any hover text; newlines in hover text print as \n. */
    public void method_1812(class_2561 text) {
        // All lines are kept; Minecraft's ChatHud keeps the latest 100.
        lines.add(text);
        StringBuilder out = new StringBuilder("[chat] ").append(visible(text.getString()));
        appendHovers(text, out);
        System.out.println(out);
    }

    /** Every line added, oldest first. */
    public List<class_2561> lines() {
        return lines;
    }

    private static void appendHovers(class_2561 text, StringBuilder out) {
        if (text.method_10866().hoverEvent() instanceof class_2568.class_10613 show)
            out.append(" (hover: ").append(visible(show.value().getString()).replace("\n", "\\n")).append(')');
        for (class_2561 sibling : text.method_10855()) appendHovers(sibling, out);
    }

    /** The string as drawn: a § and the character after it are formatting, not text. */
    static String visible(String s) {
        return s.replaceAll("(?s)§.?", "");
    }
}
