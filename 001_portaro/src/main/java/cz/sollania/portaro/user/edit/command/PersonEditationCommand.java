package cz.sollania.portaro.user.edit.command;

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
import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Zmeny osoby. Prazdny Optional znamena, ze se udaj nemeni.
 */
@Getter
@Setter
public class PersonEditationCommand extends UserEditationCommand {

    @NonNull private Optional<String> firstName = Optional.empty();
    @NonNull private Optional<String> middleName = Optional.empty();
    @NonNull private Optional<String> lastName = Optional.empty();
    @NonNull private Optional<SourceOfData> nameSource = Optional.empty();
    @NonNull private Optional<String> prefixDegree = Optional.empty();
    @NonNull private Optional<String> suffixDegree = Optional.empty();
    @NonNull private Optional<SourceOfData> degreeSource = Optional.empty();
    @NonNull private Optional<Gender> gender = Optional.empty();
    @NonNull private Optional<SourceOfData> genderSource = Optional.empty();
    @NonNull private Optional<String> username = Optional.empty();
    @NonNull private Optional<LocalDate> birthDate = Optional.empty();
    @NonNull private Optional<LocalDate> deathDate = Optional.empty();
    @NonNull private Optional<SourceOfData> lifeDateSource = Optional.empty();
    @NonNull private Optional<String> openidId = Optional.empty();
    @NonNull private Optional<Boolean> mojeIdValid = Optional.empty();
    @NonNull private Optional<Date> mojeIdLastUpdateDate = Optional.empty();
    @NonNull private Optional<SourcedEditableList<UserEmailEditationRequest>> emails = Optional.empty();
    @NonNull private Optional<SourcedEditableList<PhoneNumberEditationRequest>> phoneNumbers = Optional.empty();
    @NonNull private Optional<SourcedEditableList<UserAddressEditationRequest>> addresses = Optional.empty();
    @NonNull private Optional<SourcedEditableList<PersonPaymentAccountEditationCommand>> paymentAccounts = Optional.empty();
    @NonNull private Optional<SourcedEditableList<PersonBirthNumberEditationCommand>> birthNumbers = Optional.empty();
    @NonNull private Optional<SourcedAndTypedEditableList<PersonIdCardEditationCommand, IdCardType>> idCards = Optional.empty();
}
