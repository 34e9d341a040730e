/*
 * Converts a MojeID user-info response into a PersonEditationCommand for one department. populate
 * first checks the department's required properties and throws before anything is built if one is
 * missing. It then copies single values such as names, gender, birth date and validity flags.
 * Multi-valued data (emails, phones, addresses, ID cards, payment account) is collected by the
 * private helpers into sourced lists, each tagged EXTERNAL_MOJEID. MojeID-only facts such as sub,
 * nia, student and isds become user service properties under the service name "mojeid".
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.NotAllRequiredFieldsFilledAuthenticationException;
import cz.sollania.portaro.auth.oauth2.UserDataPopulator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedAndTypedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ObjectUtil.optionalOrNull;
import static cz.sollania.portaro.user.Gender.FEMALE;
import static cz.sollania.portaro.user.Gender.MALE;
import static cz.sollania.portaro.user.PrettierUserFieldNames.prettifyFromProp;
import static cz.sollania.portaro.user.edit.command.SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE;
import static java.lang.String.format;
import static java.util.Arrays.stream;

@RequiredArgsConstructor
public class MojeIDPopulator implements UserDataPopulator<Department, MojeIDUserInfoResponse> {

    /**
     * Gives, per department, the property codes that must be present; only "JMENO_PRIJMENI",
     * "EMAIL", "TELEFON", "ADRESA" and "DAT_NAR" are acted on here, and other codes in the list
     * are ignored.
     */
    @NonNull private final ContextualProvider<Department, List<String>> requiredPropsProvider;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;

    @Override
    public PersonEditationCommand populate(Department ctx, MojeIDUserInfoResponse response) {
        // Validation runs first, so a missing required property aborts with
        // NotAllRequiredFieldsFilledAuthenticationException and no partial command is returned.
        checkRequiredProperties(ctx, response);
        PersonEditationCommand cmd = new PersonEditationCommand();
        cmd.setUserServiceProperties(getUserServiceProperties(response));
        // The update timestamp is the moment populate runs, not a value taken from the response.
        cmd.setMojeIdLastUpdateDate(Optional.of(new Date()));
        cmd.setMojeIdValid(optionalOrNull(response.valid()));
        cmd.setOpenidId(optionalOrNull(response.openId2Id()));
        cmd.setFirstName(optionalOrNull(response.givenName()));
        cmd.setLastName(optionalOrNull(response.familyName()));
        // One present part is enough to mark the name as MojeID-sourced; a response with only
        // familyName still sets nameSource.
        if(response.givenName() != null || response.familyName() != null)
            cmd.setNameSource(Optional.of(SourceOfData.EXTERNAL_MOJEID));
        cmd.setGender(getGender(response.gender()));
        // genderSource depends on the raw string being non-null, not on whether getGender mapped
        // it to a Gender.
        if(response.gender() != null)
            cmd.setGenderSource(Optional.of(SourceOfData.EXTERNAL_MOJEID));
        cmd.setBirthDate(optionalOrNull(response.birthDate()));
        if(response.birthDate() != null)
            cmd.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_MOJEID));
        var emails = getAllEmails(response);
        // The email, phone and address lists are set even when empty, so the command always
        // carries them with EXTERNAL_MOJEID as their source for the merge mode.
        cmd.setEmails(Optional.of(SourcedEditableList.of(emails, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID)));
        var phoneNumbers = getAllPhoneNumbers(response);
        cmd.setPhoneNumbers(Optional.of(SourcedEditableList.of(phoneNumbers, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID)));
        var addresses = getAllAddresses(response);
        cmd.setAddresses(Optional.of(SourcedEditableList.of(addresses, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID)));
        var idCards = getAllIdCards(response);
        // ID cards also receive every IdCardType value as the list of types the merge covers.
        cmd.setIdCards(Optional.of(SourcedAndTypedEditableList.of(idCards, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID, Arrays.asList(IdCardType.values()))));
        // Payment accounts are set only when an IBAN is present; otherwise the command keeps its
        // default for that field.
        if(response.bankAccountIban() != null) {
            PersonPaymentAccountEditationCommand paymentAccount = PersonPaymentAccountEditationCommand
                    .of(response.bankAccountIban().replaceAll("\\s", ""), SourceOfData.EXTERNAL_MOJEID);
            cmd.setPaymentAccounts(Optional.of(SourcedEditableList.ofSingleSource(paymentAccount, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }
        return cmd;
    }

    /**
     * The "id" property is always added from sub, which the record declares non-null. nia, student
     * and isds are added only when present, and the Boolean ones are stored as "true" or "false"
     * via String.valueOf.
     */
    @NonNull
    private Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> getUserServiceProperties(
            MojeIDUserInfoResponse response
    ) {
        List<UserServicePropertyCommand> simpleUserServiceProperties = new ArrayList<>();
        simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("mojeid", "id", response.sub()));
        if(response.nia() != null)
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("mojeid", "nia", String.valueOf(response.nia())));
        if(response.student() != null)
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("mojeid", "student", String.valueOf(response.student())));
        if(response.isds() != null)
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("mojeid", "isds", response.isds()));
        return Optional.of(SimpleEditableList.of(simpleUserServiceProperties, UserServicePropertiesEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SERVICE));
    }

    /**
     * Maps identCard to type ID, identPass to P and isic to ISIC in that order; returns an empty
     * list when none is present.
     */
    private List<PersonIdCardEditationCommand> getAllIdCards(MojeIDUserInfoResponse response) {
        List<PersonIdCardEditationCommand> idCards = new ArrayList<>();
        if(response.identCard() != null)
            idCards.add(PersonIdCardEditationCommand.of(response.identCard(), SourceOfData.EXTERNAL_MOJEID, IdCardType.ID));
        if(response.identPass() != null)
            idCards.add(PersonIdCardEditationCommand.of(response.identPass(), SourceOfData.EXTERNAL_MOJEID, IdCardType.P));
        if(response.isic() != null)
            idCards.add(PersonIdCardEditationCommand.of(response.isic(), SourceOfData.EXTERNAL_MOJEID, IdCardType.ISIC));
        return idCards;
    }

    /**
     * Adds address, addressBill, addressDef and addressShip in that order, each with two boolean
     * flags: true/true for address and addressShip, false/false for bill, true/false for def. The
     * country is looked up from the address's alpha-2 code.
     */
    private List<UserAddressEditationRequest> getAllAddresses(MojeIDUserInfoResponse response) {
        List<UserAddressEditationRequest> addresses = new ArrayList<>();
        if(response.address() != null) {
            var address = response.address();
            var country = Country.getByAlpha2(address.country());
            addresses.add(new UserAddressEditationRequest(true, true, SourceOfData.EXTERNAL_MOJEID,
                    address.streetAddress(), address.locality(), country, address.postalCode()));
        }
        if(response.addressBill() != null) {
            var address = response.addressBill();
            var country = Country.getByAlpha2(address.country());
            addresses.add(new UserAddressEditationRequest(false, false, SourceOfData.EXTERNAL_MOJEID,
                    address.streetAddress(), address.locality(), country, address.postalCode()));
        }
        if(response.addressDef() != null) {
            var address = response.addressDef();
            var country = Country.getByAlpha2(address.country());
            addresses.add(new UserAddressEditationRequest(true, false, SourceOfData.EXTERNAL_MOJEID,
                    address.streetAddress(), address.locality(), country, address.postalCode()));
        }
        if(response.addressShip() != null) {
            var address = response.addressShip();
            var country = Country.getByAlpha2(address.country());
            addresses.add(new UserAddressEditationRequest(true, true, SourceOfData.EXTERNAL_MOJEID,
                    address.streetAddress(), address.locality(), country, address.postalCode()));
        }
        return addresses;
    }

    /**
     * Each number is converted to E.164 by phoneNumberValidator before it is stored. phoneNumber
     * and phoneMobile get the flag true, while home, fax and office get false. Order follows the
     * checks below.
     */
    private List<PhoneNumberEditationRequest> getAllPhoneNumbers(MojeIDUserInfoResponse response) {
        List<PhoneNumberEditationRequest> phoneNumbers = new ArrayList<>();
        if(response.phoneNumber() != null)
            phoneNumbers.add(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(response.phoneNumber()), true, SourceOfData.EXTERNAL_MOJEID));
        if(response.phoneMobile() != null)
            phoneNumbers.add(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(response.phoneMobile()), true, SourceOfData.EXTERNAL_MOJEID));
        if(response.phoneHome() != null)
            phoneNumbers.add(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(response.phoneHome()), false, SourceOfData.EXTERNAL_MOJEID));
        if(response.phoneFax() != null)
            phoneNumbers.add(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(response.phoneFax()), false, SourceOfData.EXTERNAL_MOJEID));
        if(response.phoneOffice() != null)
            phoneNumbers.add(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(response.phoneOffice()), false, SourceOfData.EXTERNAL_MOJEID));
        return phoneNumbers;
    }

    /**
     * Collects email, emailNotify and emailNext in that order; equal addresses are not merged here
     * but left to the list's merge mode.
     */
    private List<UserEmailEditationRequest> getAllEmails(MojeIDUserInfoResponse response) {
        List<UserEmailEditationRequest> emails = new ArrayList<>();
        if(response.email() != null)
            emails.add(new UserEmailEditationRequest(response.email(), SourceOfData.EXTERNAL_MOJEID));
        if(response.emailNotify() != null)
            emails.add(new UserEmailEditationRequest(response.emailNotify(), SourceOfData.EXTERNAL_MOJEID));
        if(response.emailNext() != null)
            emails.add(new UserEmailEditationRequest(response.emailNext(), SourceOfData.EXTERNAL_MOJEID));
        return emails;
    }

    /**
     * Each code names a group of response fields. For JMENO_PRIJMENI, given and family name are
     * checked in separate calls, so both must be present. Every other group passes when any one of
     * its fields is non-null; e.g. EMAIL required with only emailNext set passes.
     */
    private void checkRequiredProperties(Department ctx, MojeIDUserInfoResponse response) {
        var requiredProps = requiredPropsProvider.getOn(ctx);
        if(requiredProps.contains("JMENO_PRIJMENI")) {
            checkPropertyIfAnyPresent("JMENO_PRIJMENI", response.givenName());
            checkPropertyIfAnyPresent("JMENO_PRIJMENI", response.familyName());
        }
        if(requiredProps.contains("EMAIL"))
            checkPropertyIfAnyPresent("EMAIL", response.email(), response.emailNext(), response.emailNotify());
        if(requiredProps.contains("TELEFON"))
            checkPropertyIfAnyPresent("TELEFON",
                    response.phoneNumber(), response.phoneMobile(), response.phoneHome(), response.phoneFax(), response.phoneOffice());
        if(requiredProps.contains("ADRESA"))
            checkPropertyIfAnyPresent("ADRESA",
                    response.address(), response.addressBill(), response.addressDef(), response.addressShip());
        if(requiredProps.contains("DAT_NAR"))
            checkPropertyIfAnyPresent("DAT_NAR", response.birthDate());
    }

    /**
     * Throws when every value is null, or when no values are passed (anyMatch on an empty stream
     * is false). The exception carries an English technical message and a localized text joining
     * the message code with the prettified property name.
     */
    private void checkPropertyIfAnyPresent(String propertyName, Object... propertyValues) {
        var isAnyValueNonNull = stream(propertyValues).anyMatch(Objects::nonNull);
        if(!isAnyValueNonNull) throw new NotAllRequiredFieldsFilledAuthenticationException(
                format("MojeID data does not contain property '%s'.", propertyName),
                MultiText.ofTexts(
                        "{}: {}",
                        Texts.ofMessageCodedOrNative("login.mojeid.RequiredFieldsException"),
                        prettifyFromProp(propertyName)
                ),
                2
        );
    }

    /**
     * A null input yields whatever elvis returns for null. "M" maps to MALE and "F" to FEMALE; any
     * other code gives a null gender, which is then passed through elvis instead of Optional.of.
     */
    @Nullable
    private Optional<Gender> getGender(@Nullable String genderValue) {
        return ObjectUtil.elvis(genderValue, value -> {
            var gender = switch (value) {
                case "M" -> MALE;
                case "F" -> FEMALE;
                default -> null;
            };
            return ObjectUtil.elvis(gender, Optional::of);
        });
    }
}
