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

    public SimpleEditableList<E, MODE> withList(@NonNull List<E> list) {
        return new SimpleEditableList<>(list, mode);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
