/*
 * Rewrites the source on editable lists and on each of their entries. The two public methods keep
 * the outer null/Optional shape and the list mode. They replace the list's own source only when it
 * equals from. They delegate each entry to the per-element switch, which rebuilds only the known
 * request and command records whose source is from.
 */
package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.PersonBirthNumberEditationCommand;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Prevadi udaje seznamu z jednoho zdroje na jiny (napr. po zruseni propojeni s vnejsim systemem
 * zustanou udaje uzivateli jako interni). Udaje jinych zdroju se nemeni; null seznam zustane null.
 */
public class EditableListSourceChanger {

    /**
     * A null argument stays null and an empty Optional stays empty. Otherwise a new list record is
     * built, and the list source, compared with ==, becomes to only when it is from.
     */
    public static <E> @Nullable Optional<SourcedEditableList<E>> sourceEditableListWithNewSource(@Nullable Optional<SourcedEditableList<E>> editableList, @NonNull SourceOfData from, @NonNull SourceOfData to) {
        return editableList == null ? null : editableList.map(list -> new SourcedEditableList<>(withNewSource(list.list(), from, to), list.mode(), list.source() == from ? to : list.source()));
    }

    public static <E, T> @Nullable Optional<SourcedAndTypedEditableList<E, T>> sourceAndTypedEditableListWithNewSource(@Nullable Optional<SourcedAndTypedEditableList<E, T>> editableList, @NonNull SourceOfData from, @NonNull SourceOfData to) {
        // Same as the method above, but the types component is carried over unchanged.
        return editableList == null ? null : editableList.map(list -> new SourcedAndTypedEditableList<>(withNewSource(list.list(), from, to), list.mode(), list.source() == from ? to : list.source(), list.types()));
    }

    private static <E> List<E> withNewSource(List<E> elements, SourceOfData from, SourceOfData to) {
        // Stream.toList gives an unmodifiable list, so the entries cannot later be added to in
        // place.
        return elements.stream().map(element -> withNewSource(element, from, to)).toList();
    }

    @SuppressWarnings("unchecked")
    private static <E> E withNewSource(E element, SourceOfData from, SourceOfData to) {
        // Each case is guarded by source() == from, so an entry with another source falls through
        // to default and is returned as is. So is an entry of any other class. Matched records are
        // rebuilt with every other component copied. A null entry throws NullPointerException,
        // because the switch has no null case.
        Object changed = switch (element) {
            case UserEmailEditationRequest e when e.source() == from -> new UserEmailEditationRequest(e.value(), to);
            case PhoneNumberEditationRequest p when p.source() == from -> new PhoneNumberEditationRequest(p.value(), p.smsCapable(), to);
            case UserAddressEditationRequest a when a.source() == from -> new UserAddressEditationRequest(a.permanent(), a.mailing(), to, a.street(), a.city(), a.country(), a.postalCode());
            case PersonBirthNumberEditationCommand b when b.source() == from -> new PersonBirthNumberEditationCommand(b.value(), to);
            case PersonPaymentAccountEditationCommand p when p.source() == from -> new PersonPaymentAccountEditationCommand(p.value(), to, p.currency());
            case PersonIdCardEditationCommand i when i.source() == from -> new PersonIdCardEditationCommand(i.value(), to, i.type(), i.country(), i.validityEndDate(), i.issuer(), i.issueDate());
            default -> element;
        };
        // The unchecked cast holds because every case builds the same class it matched, and
        // default returns the element itself.
        return (E) changed;
    }
}
