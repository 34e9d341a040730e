package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.user.contact.SourceOfData;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Seznam udaju s rezimem, jak se ma pouzit na puvodni seznam. Zdroj seznamu urcuje, ktere puvodni
 * udaje rezim s vylucovanim podle zdroje nahrazuje; bez zdroje (ofSingleSource) je to zdroj udaju
 * v seznamu.
 */
public record SourcedEditableList<E>(
        @NonNull List<E> list,
        @NonNull SourcedEditableListMode mode,
        @Nullable SourceOfData source
) {

    public static <E> SourcedEditableList<E> of(@NonNull List<E> list, @NonNull SourcedEditableListMode mode, @NonNull SourceOfData source) {
        return new SourcedEditableList<>(list, mode, source);
    }

    public static <E> SourcedEditableList<E> ofSingleSource(@NonNull E element, @NonNull SourcedEditableListMode mode) {
        return new SourcedEditableList<>(List.of(element), mode, null);
    }
}
