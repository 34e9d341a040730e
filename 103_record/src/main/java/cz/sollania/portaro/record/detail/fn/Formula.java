/*
 * Sealed root of a formula tree whose nodes are either ReferringFunction or ResolvableFunction.
 * Each node reports only its own lookup dependencies and its direct subformulas. flatSubformulas
 * builds the whole tree below a node from these. A node's label text is its toString.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Recursive expression evaluable with {@link Function}
 */
public sealed interface Formula<RES extends FieldValue<?, ?>> extends Labeled permits ReferringFunction, ResolvableFunction {

    /**
     * Form up dependencies in this function level (without nested calls)
     */
    @NonNull
    Set<LookupDefinition> dependencies();

    default @NonNull Stream<? extends Formula<?>> flatSubformulas() {
        // Each direct child is emitted before its own descendants, which gives a pre-order walk;
        // the node it is called on is not included.
        return subformulas().flatMap(f -> Stream.concat(Stream.of(f), f.flatSubformulas()));
    }

    @NonNull
    Stream<? extends Formula<?>> subformulas();

    default Text getText() {
        return Texts.ofNative(toString());
    }

}
