// Stand-in for Minecraft's Text (net.minecraft.class_2561): a literal with a style and child texts.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public interface class_2561 extends class_5348 {
    /** literal(String) */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** empty() */
    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The plain string: every literal part, depth-first. */
    default String getString() {
        StringBuilder sb = new StringBuilder();
        method_27658((style, part) -> { sb.append(part); return Optional.empty(); }, class_2583.field_24360);
        return sb.toString();
    }

    /** copy(): same content and style, the same siblings in a new mutable list. */
    class_5250 method_27661();

    /** copyContentOnly(): the same own content, with no style and no siblings. */
    class_5250 method_27662();

    /** getSiblings() */
    List<class_2561> method_10855();

    /** getStyle() */
    class_2583 method_10866();
}
