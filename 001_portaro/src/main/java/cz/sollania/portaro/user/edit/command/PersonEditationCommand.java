/*
 * Carries the changes to one person, on top of the user-wide changes it inherits, with every field
 * in the three states its class comment gives. UserEditationCommandConverter.fillPerson fills the
 * names, degrees, gender, username, life dates, OpenID and mojeID fields and all sourced lists. It
 * leaves the identifier, school, job, identity card number, reader account and bakalariId fields
 * null, so those stay unchanged. Each group of values is paired with a field that records the
 * source of the whole group.
 */
package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;

import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonBirthNumberEditationCommand;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Zmeny osoby. Null znamena, ze se udaj nemeni; prazdny Optional udaj smaze (seznam vyprazdni).
 */
@Getter
@Setter
public class PersonEditationCommand extends UserEditationCommand {

    @Nullable private Optional<String> firstName;
    @Nullable private Optional<String> middleName;
    @Nullable private Optional<String> lastName;
    /**
     * Source of firstName, middleName and lastName together; there is no separate source for each
     * name part.
     */
    @Nullable private Optional<SourceOfData> nameSource;
    @Nullable private Optional<String> prefixDegree;
    @Nullable private Optional<String> suffixDegree;
    /**
     * Source shared by prefixDegree and suffixDegree.
     */
    @Nullable private Optional<SourceOfData> degreeSource;
    @Nullable private Optional<Gender> gender;
    @Nullable private Optional<SourceOfData> genderSource;
    @Nullable private Optional<String> username;
    @Nullable private Optional<String> syncId;
    @Nullable private Optional<String> solId;
    @Nullable private Optional<String> schoolClass;
    @Nullable private Optional<String> netId;
    @Nullable private Optional<String> educationLevel;
    @Nullable private Optional<String> jobName;
    @Nullable private Optional<String> jobAddress;
    @Nullable private Optional<String> identityCardNumber;
    @Nullable private Optional<LocalDate> birthDate;
    @Nullable private Optional<LocalDate> deathDate;
    /**
     * Source shared by birthDate and deathDate.
     */
    @Nullable private Optional<SourceOfData> lifeDateSource;
    @Nullable private Optional<String> openidId;
    @Nullable private Optional<String> guId;
    /**
     * fillPerson sets this only when copying the current state or when the flag is true, so a
     * merge never turns a valid flag off.
     */
    @Nullable private Optional<Boolean> mojeIdValid;
    @Nullable private Optional<Date> mojeIdLastUpdateDate;
    /**
     * Each sourced list carries its own mode and source, so two lists in one command can be
     * applied in different ways.
     */
    @Nullable private Optional<SourcedEditableList<UserEmailEditationRequest>> emails;
    @Nullable private Optional<SourcedEditableList<PhoneNumberEditationRequest>> phoneNumbers;
    @Nullable private Optional<SourcedEditableList<UserAddressEditationRequest>> addresses;
    @Nullable private Optional<SourcedEditableList<PersonPaymentAccountEditationCommand>> paymentAccounts;
    @Nullable private Optional<SourcedEditableList<PersonBirthNumberEditationCommand>> birthNumbers;
    /**
     * Besides the mode and source, this list names the card types it covers; fillPerson passes
     * every IdCardType value.
     */
    @Nullable private Optional<SourcedAndTypedEditableList<PersonIdCardEditationCommand, IdCardType>> idCards;
    /**
     * A plain list with no mode or source, unlike the contact lists above.
     */
    @Nullable private Optional<List<ReaderAccountEditationRequest>> readerAccounts;
    @Nullable private Optional<String> bakalariId;
}
