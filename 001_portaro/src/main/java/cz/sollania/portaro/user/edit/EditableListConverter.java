package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.command.SourcedAndTypedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.request.AddressesEditationMode;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

/**
 * Converts the editable lists of user editation requests into the lists of user editation
 * commands.
 */
public class EditableListConverter {

    /**
     * A request list overwriting all data replaces only the data of its own source (data of other
     * sources stay); the other modes overwrite values equal to the listed ones and append the rest.
     */
    public <E> SourcedEditableList<E> toSourcedList(@NonNull List<E> list, @NonNull ContactsEditationMode mode, @NonNull SourceOfData source) {
        return SourcedEditableList.of(new ArrayList<>(list), toSourcedMode(mode == ContactsEditationMode.OVERWRITE_ALL), source);
    }

    public <E> SourcedEditableList<E> toSourcedList(@NonNull List<E> list, @NonNull AddressesEditationMode mode, @NonNull SourceOfData source) {
        return SourcedEditableList.of(new ArrayList<>(list), toSourcedMode(mode == AddressesEditationMode.OVERWRITE_ALL), source);
    }

    public <E, T> SourcedAndTypedEditableList<E, T> toSourcedAndTypedList(@NonNull List<E> list, @NonNull ContactsEditationMode mode, @NonNull SourceOfData source, @NonNull List<T> types) {
        return SourcedAndTypedEditableList.of(new ArrayList<>(list), toSourcedMode(mode == ContactsEditationMode.OVERWRITE_ALL), source, types);
    }

    private static SourcedEditableListMode toSourcedMode(boolean overwriteAll) {
        return overwriteAll ? SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE : SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND;
    }
}
