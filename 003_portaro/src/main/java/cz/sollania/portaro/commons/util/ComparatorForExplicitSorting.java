package cz.sollania.portaro.commons.util;

import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Orders values by their position in an explicit list: a value listed earlier comes first. Values
 * not in the list come after all listed ones and are equal to each other.
 */
@RequiredArgsConstructor
public class ComparatorForExplicitSorting<E> implements Comparator<E> {

    @NonNull
    private final List<? extends E> explicitOrder;

    @Override
    public int compare(E o1, E o2) {
        return Integer.compare(rank(o1), rank(o2));
    }

    private int rank(E value) {
        int index = explicitOrder.indexOf(value);
        return index < 0 ? Integer.MAX_VALUE : index;
    }
}
