/*
 * Unlike SourcedEditableList, the source here cannot be null. For that reason fillPerson passes
 * SourceOfData.INTERNAL when it copies a person's current state.
 */
package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.user.contact.SourceOfData;

import java.util.List;

import lombok.NonNull;

/**
 * Jako {@link SourcedEditableList}, seznam ale pokryva jen udaje danych druhu (types).
 */
public record SourcedAndTypedEditableList<E, T>(
        @NonNull List<E> list,
        @NonNull SourcedEditableListMode mode,
        @NonNull SourceOfData source,
        @NonNull List<T> types
) {

    /**
     * The list of types limits which existing entries the mode may affect.
     */
    public static <E, T> SourcedAndTypedEditableList<E, T> of(@NonNull List<E> list, @NonNull SourcedEditableListMode mode, @NonNull SourceOfData source, @NonNull List<T> types) {
        return new SourcedAndTypedEditableList<>(list, mode, source, types);
    }
}
