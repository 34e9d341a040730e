/*
 * Pairs a list of values with a mode that tells how the list is applied to the existing one. It is
 * immutable, and the with-methods return a new instance that keeps the other component. The
 * single-element factory builds its list with List.of, so that list cannot be changed later.
 */
package cz.sollania.portaro.user.edit.command;

import java.util.List;

import lombok.NonNull;

/**
 * Seznam hodnot s rezimem, jak se ma pouzit na puvodni seznam.
 */
public record SimpleEditableList<E, MODE>(
        @NonNull List<E> list,
        @NonNull MODE mode
) {

    public static <E, MODE> SimpleEditableList<E, MODE> of(@NonNull E element, @NonNull MODE mode) {
        return new SimpleEditableList<>(List.of(element), mode);
    }

    public static <E, MODE> SimpleEditableList<E, MODE> of(@NonNull List<E> list, @NonNull MODE mode) {
        return new SimpleEditableList<>(list, mode);
    }

    public SimpleEditableList<E, MODE> withEditationMode(@NonNull MODE mode) {
        return new SimpleEditableList<>(list, mode);
    }

    public SimpleEditableList<E, MODE> withList(@NonNull List<E> list) {
        return new SimpleEditableList<>(list, mode);
    }

    /**
     * Returns the same value as the mode() accessor.
     */
    public MODE editationMode() {
        return mode;
    }

    /**
     * Looks at the list only: an empty list is reported as empty whatever its mode, even though
     * OVERWRITE_ALL with an empty list still replaces the original.
     */
    public boolean isEmpty() {
        return list.isEmpty();
    }
}
