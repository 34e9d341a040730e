package cz.sollania.portaro.sequence;

import cz.sollania.portaro.commons.object.Valuable;

import java.util.Objects;
import java.util.stream.Stream;

/**
 * One value of a number sequence (access numbers, signatures, discard numbers); next() gives the
 * following value.
 */
public interface SequenceItem extends Valuable<String> {

    @Override
    String getValue();

    SequenceItem next();

    default boolean isSame(String value) {
        return Objects.equals(getValue(), value);
    }

    /**
     * Endless stream of this item and its successors: item, item.next(), item.next().next()...
     */
    @SuppressWarnings("unchecked")
    static <E extends SequenceItem> Stream<E> streamWithCurrentFirst(E first) {
        return Stream.iterate(first, item -> (E) item.next());
    }
}
