// Stand-in for Minecraft's MutableText (net.minecraft.class_5250): the one Text implementation.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_5250 implements class_2561 {
    /**
     * Only literal text is modelled in this stub; the game's text can also hold translatable,
     * keybind, score and other content.
     */
    private final String literal;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(String literal) {
        this(literal, new ArrayList<>(), class_2583.field_24360);
    }

    private class_5250(String literal, List<class_2561> siblings, class_2583 style) {
        this.literal = literal;
        this.siblings = siblings;
        this.style = style;
    }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** setStyle(Style) */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    @Override
    public class_5250 method_27661() {
        return new class_5250(literal, new ArrayList<>(siblings), style);
    }

    @Override
    public class_5250 method_27662() {
        return new class_5250(literal);
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 parent) {
        class_2583 merged = style.withParent(parent);
        if (!literal.isEmpty()) {
            Optional<T> r = visitor.accept(merged, literal);
            if (r.isPresent()) return r;
        }
        for (class_2561 sibling : siblings) {
            Optional<T> r = sibling.method_27658(visitor, merged);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }
}
