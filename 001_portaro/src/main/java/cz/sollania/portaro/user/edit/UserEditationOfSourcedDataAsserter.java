/*
 * Checks an edit request against the user's current data, one source of data at a time. Emails,
 * phone numbers and addresses are turned into string keys that end with their source, and those
 * sets are compared; a person's names, degrees and birth date are compared one value at a time,
 * against the source each belongs to. Checks run in a fixed order (emails, phones, addresses,
 * person values), and the first mismatch throws SourcedDataEditationException with the field name.
 * A list or value left null in the request was not sent and is not checked.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Asserts that an editation request changes only data of the editable source: data that came from
 * other sources (e.g. an external identity provider) must stay in the request as they are on the
 * user (contacts keep their source in the request).
 */
@RequiredArgsConstructor
public class UserEditationOfSourcedDataAsserter {

    @NonNull private final Provider<SourceOfData> editableSourceOfDataProvider;

    public void assertEditsOnlyEditableData(@NonNull User user, @NonNull UserEditationRequest request) {
        SourceOfData editable = editableSourceOfDataProvider.get();
        // Contact keys are the value, a pipe and the source's string form, so "a@b" of source X
        // becomes "a@b|X"; the same value under two sources gives two different keys.
        assertContacts("emails", user.getEmails(), request.getEmails(), email -> email.value() + "|" + email.source(), editable);
        assertContacts("phoneNumbers", user.getPhoneNumbers(), request.getPhoneNumbers(), phone -> phone.value() + "|" + phone.source(), editable);
        // A sent but empty Optional counts as an empty list, so it fails when the user has any
        // address of another source.
        if (request.getAddresses() != null) {
            Set<String> requested = request.getAddresses().orElse(List.of()).stream()
                    .map(address -> addressKey(address.street(), address.city(), address.postalCode(), address.source())).collect(Collectors.toSet());
            // Foreign addresses are those whose source is not the editable one, compared by
            // reference.
            Set<String> requestedForeign = request.getAddresses().orElse(List.of()).stream().filter(address -> address.source() != editable)
                    .map(address -> addressKey(address.street(), address.city(), address.postalCode(), address.source())).collect(Collectors.toSet());
            // The user's own addresses go through the UserAddress overload, so both sides build
            // their keys from the same four parts.
            assertForeign("addresses", user.getAddresses().stream().filter(address -> address.source() != editable)
                    .map(UserEditationOfSourcedDataAsserter::addressKey).collect(Collectors.toSet()), requested, requestedForeign);
        }
        // Single values are checked only when both the user and the request are of the person
        // kind.
        if (user instanceof Person person && request instanceof PersonEditationRequest personRequest) {
            // First and last name share the name source, and both degrees share the degree source,
            // so one source decides for a pair of fields.
            assertValue("firstName", person.getNameSource(), person.getFirstName(), personRequest.getFirstName(), editable);
            assertValue("lastName", person.getNameSource(), person.getLastName(), personRequest.getLastName(), editable);
            assertValue("prefixDegree", person.getDegreeSource(), person.getDegree(), personRequest.getPrefixDegree(), editable);
            assertValue("suffixDegree", person.getDegreeSource(), person.getSuffixDegree(), personRequest.getSuffixDegree(), editable);
            assertValue("birthDate", person.getLifeDateSource(), person.getBirthDate(), personRequest.getBirthDate(), editable);
        }
    }

    /**
     * Contacts of other sources must all stay in an edited list, and the list must not bring a
     * contact of another source that the user does not have.
     */
    private static <R> void assertContacts(String field, List<Contact> current, @Nullable Optional<List<R>> edited, Function<R, String> key, SourceOfData editable) {
        if (edited == null) {
            return;
        }
        Set<String> requested = edited.orElse(List.of()).stream().map(key).collect(Collectors.toSet());
        // Unlike the address check, foreign contacts are picked by key suffix: with editable
        // source E, "a@b|E" is dropped and "a@b|X" is kept.
        Set<String> requestedForeign = edited.orElse(List.of()).stream().map(key).filter(k -> !k.endsWith("|" + editable)).collect(Collectors.toSet());
        assertForeign(field, current.stream().filter(contact -> contact.getSource() != editable)
                .map(contact -> contact.getValue() + "|" + contact.getSource()).collect(Collectors.toSet()), requested, requestedForeign);
    }

    private static void assertForeign(String field, Set<String> currentForeign, Set<String> requested, Set<String> requestedForeign) {
        // The first test fails when a foreign entry is dropped, the second when one is added. A
        // changed value fails both: with "a|X" on the user and "b|X" in the request, "a|X" is
        // missing from the request.
        if (!requested.containsAll(currentForeign) || !currentForeign.containsAll(requestedForeign)) {
            throw new SourcedDataEditationException(field);
        }
    }

    private static <V> void assertValue(String field, @Nullable SourceOfData source, @Nullable V current, @Nullable Optional<V> edited, SourceOfData editable) {
        // A value is skipped when it was not sent, when it has no source, or when its source is
        // the editable one.
        if (edited == null || source == null || source == editable) {
            return;
        }
        // An empty Optional is compared as null, so clearing a foreign value fails unless the
        // user's value is already null.
        if (!Objects.equals(current, edited.orElse(null))) {
            throw new SourcedDataEditationException(field);
        }
    }

    private static String addressKey(UserAddress address) {
        return addressKey(address.address().getStreet(), address.address().getCity(), address.address().getPostalCode(), address.source());
    }

    private static String addressKey(@Nullable String street, @Nullable String city, @Nullable String postalCode, SourceOfData source) {
        // String concatenation writes null parts as "null", so two addresses that both lack a
        // street still match.
        return street + "|" + city + "|" + postalCode + "|" + source;
    }

    /**
     * The request changes a value that belongs to another source of data than the editable one (a
     * bad value of the request, 400).
     */
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public static class SourcedDataEditationException extends RuntimeException implements UserFriendlyException {

        @Getter
        @NonNull
        private final String field;

        /**
         * The message names the field, and getText returns that same message as native text.
         */
        public SourcedDataEditationException(@NonNull String field) {
            super("Value of field %s comes from another source of data and cannot be edited".formatted(field));
            this.field = field;
        }

        @Override
        public Text getText() {
            return Texts.ofNative(getMessage());
        }
    }
}
