/*
 * fillPerson writes a Person's data into a PersonEditationCommand and changes that command in
 * place. The source argument picks one of two ways of doing this. With null, the command copies
 * the current state: values keep their own sources, missing values become empty Optionals, and
 * every list replaces the original. With a source, the command is a merge: every value is credited
 * to that source, missing values stay null so they change nothing, and lists are added to the
 * originals. Scalar fields go through value(), source fields through sourceOf(), and contact lists
 * through sourcedList() with contactSource(). This choice is made once, at the start.
 */
package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonBirthNumberEditationCommand;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.EditableListConverter;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Converts users into user editation commands (e.g. to merge one user into another).
 */
@RequiredArgsConstructor
public class UserEditationCommandConverter {

    @NonNull private final EditableListConverter editableListConverter;

    /**
     * Naplni prikaz udaji osoby. Bez zdroje (source null) je to soucasny stav osoby: udaje si
     * necha sve zdroje a seznamy se pouziji v rezimu OVERWRITE_ALL. Se zdrojem se vsechny udaje
     * pripisou tomuto zdroji a seznamy se k puvodnim pridaji (udaje se stejnou hodnotou prepisou).
     */
    public void fillPerson(@NonNull PersonEditationCommand command, @NonNull Person person, @Nullable SourceOfData source) {
        // true means copy the current state; every later branch in this method tests this flag.
        boolean state = source == null;
        // For example, in merge mode a person's two emails are applied with
        // OVERWRITE_DUPLICATE_VALUES_OR_APPEND. The target keeps its other emails, overwrites any
        // email with the same value, and gains the rest.
        SourcedEditableListMode listMode = state ? SourcedEditableListMode.OVERWRITE_ALL : SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND;
        // In merge mode, the target's properties are replaced only for the services that occur in
        // this list.
        UserServicePropertiesEditationMode propertiesMode = state ? UserServicePropertiesEditationMode.OVERWRITE_ALL : UserServicePropertiesEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SERVICE;
        // The service properties are copied without their validity. The Optional is always
        // present, so with OVERWRITE_ALL a person with no properties clears the target's
        // properties.
        command.setUserServiceProperties(Optional.of(SimpleEditableList.of(person.getUserServiceProperties().stream()
                .map(property -> UserServicePropertyCommand.withoutValidity(property.getService(), property.getName(), property.getValue()))
                .collect(Collectors.toCollection(ArrayList::new)), propertiesMode)));
        // In state mode, value() wraps a missing name in Optional.empty(), which deletes the
        // target's value.
        command.setFirstName(value(person.getFirstName(), state));
        command.setMiddleName(value(person.getMiddleName(), state));
        command.setLastName(value(person.getLastName(), state));
        // In merge mode with source X, a person who has only a last name gives Optional.of(X). A
        // person with no name part gives null, and the target's name source stays as it is.
        command.setNameSource(sourceOf(person.getNameSource(), source, person.getFirstName(), person.getMiddleName(), person.getLastName()));
        command.setPrefixDegree(value(person.getDegree(), state));
        command.setSuffixDegree(value(person.getSuffixDegree(), state));
        command.setDegreeSource(sourceOf(person.getDegreeSource(), source, person.getDegree(), person.getSuffixDegree()));
        command.setGender(value(person.getGender(), state));
        command.setGenderSource(sourceOf(person.getGenderSource(), source, person.getGender()));
        command.setUsername(value(person.getUsername(), state));
        command.setBirthDate(value(person.getBirthDate(), state));
        command.setDeathDate(value(person.getDeathDate(), state));
        command.setLifeDateSource(sourceOf(person.getLifeDateSource(), source, person.getBirthDate(), person.getDeathDate()));
        command.setOpenidId(value(person.getOpenidId(), state));
        // mojeIdValid bypasses value() because it is a primitive boolean. In merge mode false
        // becomes null, so only true is carried over.
        command.setMojeIdValid(state || person.isMojeIdValid() ? Optional.of(person.isMojeIdValid()) : null);
        command.setMojeIdLastUpdateDate(value(person.getMojeIdLastUpdateDate(), state));
        // contactSource keeps each email's own source in state mode and replaces it with the given
        // source in a merge.
        command.setEmails(Optional.of(sourcedList(person.getEmails(), email -> new UserEmailEditationRequest(email.getValue(), contactSource(email, source)), listMode, source)));
        // The SMS flag is true only for ContactType.SMS_PHONE; every other phone type gives false.
        command.setPhoneNumbers(Optional.of(sourcedList(person.getPhoneNumbers(), phone -> new PhoneNumberEditationRequest(phone.getValue(), phone.getType() == ContactType.SMS_PHONE, contactSource(phone, source)), listMode, source)));
        // Addresses are not passed to contactSource, so the same rule (own source when source is
        // null) is written out here.
        command.setAddresses(Optional.of(sourcedList(person.getAddresses(), address -> new UserAddressEditationRequest(address.permanent(), address.mailing(), source == null ? address.source() : source,
                address.address().getStreet(), address.address().getCity(), address.address().getCountry(), address.address().getPostalCode()), listMode, source)));
        command.setPaymentAccounts(Optional.of(sourcedList(person.getPaymentAccounts(), account -> PersonPaymentAccountEditationCommand.of(account.getValue(), contactSource(account, source)), listMode, source)));
        command.setBirthNumbers(Optional.of(sourcedList(person.getBirthNumbers(), birthNumber -> new PersonBirthNumberEditationCommand(birthNumber.getValue(), contactSource(birthNumber, source)), listMode, source)));
        List<PersonIdCardEditationCommand> idCards = person.getIdCards().stream().map(idCard -> PersonIdCardEditationCommand.of(idCard.getValue(), contactSource(idCard, source), null)).collect(Collectors.toCollection(ArrayList::new));
        // The list covers all IdCardType values, so in state mode the target's cards of every type
        // are replaced.
        command.setIdCards(Optional.of(SourcedAndTypedEditableList.of(idCards, listMode, source == null ? SourceOfData.INTERNAL : source, Arrays.asList(IdCardType.values()))));
    }

    /**
     * Vlastni zdroj udaju, se zadanym zdrojem ten, pokud osoba nejakou z hodnot ma (jinak null, beze zmeny).
     */
    private static @Nullable Optional<SourceOfData> sourceOf(@Nullable SourceOfData own, @Nullable SourceOfData source, @Nullable Object... values) {
        // State mode: the person's own source, or Optional.empty() when the person has none.
        if (source == null) {
            return Optional.ofNullable(own);
        }
        // If none of the values is set, or none is given, the result is null, so nothing about the
        // group changes.
        return Arrays.stream(values).anyMatch(Objects::nonNull) ? Optional.of(source) : null;
    }

    /**
     * Stav osoby udaj nastavi (i chybejici, prazdnym Optional); pri slucovani chybejici udaj (null) nic nemeni.
     */
    private static <V> @Nullable Optional<V> value(@Nullable V value, boolean state) {
        // In state mode, Optional.ofNullable turns null into Optional.empty(), which clears the
        // target's value.
        return state ? Optional.ofNullable(value) : ObjectUtil.optionalOrNull(value);
    }

    /**
     * Applies only to Contact values; addresses choose their source inline.
     */
    private static SourceOfData contactSource(Contact contact, @Nullable SourceOfData source) {
        return source == null ? contact.getSource() : source;
    }

    /**
     * The converted elements are collected into an ArrayList, so the list can still be changed.
     */
    private static <V, E> SourcedEditableList<E> sourcedList(List<V> values, Function<V, E> converter, SourcedEditableListMode mode, @Nullable SourceOfData source) {
        return new SourcedEditableList<>(values.stream().map(converter).collect(Collectors.toCollection(ArrayList::new)), mode, source);
    }
}
