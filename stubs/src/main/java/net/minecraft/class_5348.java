// Stand-in for Minecraft's StringVisitable (net.minecraft.class_5348): text that can be walked part by part.
package net.minecraft;

import java.util.Optional;

/**
 * Only the styled visit exists here; Minecraft's interface also has an unstyled one.
 */
public interface class_5348 {
    /** Visits each non-empty literal part in tree order with its merged style; a non-empty result stops the walk. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    /** StyledVisitor. */
    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
