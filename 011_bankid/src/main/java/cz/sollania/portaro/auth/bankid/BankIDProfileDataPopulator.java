/*
 * Turns a BankID profile result into a PersonEditationCommand that fills in or updates a person's
 * record. populate first checks that every field the department requires is present, and aborts
 * before building anything if one is missing. It then copies names, degrees, gender, username,
 * life dates and the contact lists, tagging each with EXTERNAL_BANKID as its source. Values with
 * no dedicated field, plus the subject id, transaction id and refresh token, are stored as
 * "bankid" user service properties. Each list is written with an edit mode keyed on the BankID
 * source or service.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.NotAllRequiredFieldsFilledAuthenticationException;
import cz.sollania.portaro.auth.bankid.reponse.BankIDProfileAddressResponse;
import cz.sollania.portaro.auth.bankid.reponse.BankIDProfileResponse;
import cz.sollania.portaro.auth.oauth2.UserDataPopulator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonBirthNumberEditationCommand;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedAndTypedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.ObjectUtil.optionalOrNull;
import static cz.sollania.portaro.user.PrettierUserFieldNames.prettifyFromProp;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
@Slf4j
public class BankIDProfileDataPopulator implements UserDataPopulator<Department, BankIDProfileResult> {

    /**
     * Gives, per department, the property codes that must be present. Only JMENO_PRIJMENI, EMAIL,
     * TELEFON, ADRESA and DAT_NAR are checked, so any other code in the list is ignored here.
     */
    @NonNull ContextualProvider<Department, List<String>> requiredPropsProvider;
    /**
     * Converts the BankID phone number to E.164 form before it is stored.
     */
    @NonNull PhoneNumberValidator phoneNumberValidator;

    @Override
    public PersonEditationCommand populate(Department ctx, BankIDProfileResult result) {
        BankIDProfileResponse response = result.profile();
        // The check runs before the command is built, so a missing required field throws and no
        // partial command is produced.
        checkRequiredProperties(ctx, response);

        var command = new PersonEditationCommand();
        // Service properties are always set, because getUserServiceProperties always returns a
        // present Optional.
        command.setUserServiceProperties(getUserServiceProperties(result));
        command.setFirstName(optionalOrNull(response.givenName()));
        command.setMiddleName(optionalOrNull(response.middleName()));
        command.setLastName(optionalOrNull(response.familyName()));
        // The name source is set when any one of the three parts is present. A given name alone
        // therefore marks the name as BankID-sourced; with all three null, setNameSource is never
        // called.
        if (response.givenName() != null || response.middleName() != null || response.familyName() != null) {
            command.setNameSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        command.setPrefixDegree(optionalOrNull(response.titlePrefix()));
        command.setSuffixDegree(optionalOrNull(response.titleSuffix()));
        // Same rule as for the name: either title alone is enough to set the degree source.
        if (response.titlePrefix() != null || response.titleSuffix() != null) {
            command.setDegreeSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        command.setGender(optionalOrNull(response.gender()));
        if (response.gender() != null) {
            command.setGenderSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        // The username has no accompanying source setter, unlike the neighbouring fields.
        command.setUsername(optionalOrNull(response.preferredUsername()));
        command.setBirthDate(optionalOrNull(response.birthDate()));
        command.setDeathDate(optionalOrNull(response.deathDate()));
        // A single source covers both dates, so a death date alone also sets it.
        if (response.birthDate() != null || response.deathDate() != null) {
            command.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        // Emails are set only when BankID sends one. Otherwise setEmails is not called, and the
        // command's own value for emails stays as it was.
        if (response.email() != null) {
            command.setEmails(Optional.of(SourcedEditableList.ofSingleSource(
                    new UserEmailEditationRequest(response.email(), SourceOfData.EXTERNAL_BANKID),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }
        if (response.phoneNumber() != null) {
            // The number goes through toE164, so the stored value is in the validator's normalized
            // form rather than BankID's raw string.
            command.setPhoneNumbers(Optional.of(SourcedEditableList.ofSingleSource(
                    new PhoneNumberEditationRequest(
                            phoneNumberValidator.toE164(response.phoneNumber()), true, SourceOfData.EXTERNAL_BANKID
                    ),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }
        // Each BankID address becomes one edit request. The country is resolved from its
        // two-letter code, and street plus number are merged into one string by
        // combineStreetWithStreetNumber.
        if (response.addresses() != null) {
            command.setAddresses(Optional.of(SourcedEditableList.of(response.addresses().stream()
                            .map(address -> {
                                Country country =Country.getByAlpha2(address.country());
                                return new UserAddressEditationRequest(
                                        true,
                                        true,
                                        SourceOfData.EXTERNAL_BANKID,
                                        combineStreetWithStreetNumber(address),
                                        address.city(),
                                        country,
                                        address.zipcode()
                                );
                            }).toList(),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_BANKID)));
        }
        if (response.idcards() != null) {
            // The allowed types list is every IdCardType value, so the list edit covers ID cards
            // of all types.
            command.setIdCards(Optional.of(SourcedAndTypedEditableList.of(response.idcards().stream()
                            .map(idcard -> new PersonIdCardEditationCommand(idcard.number(),
                                    SourceOfData.EXTERNAL_BANKID, idcard.type(), Country.getByAlpha2(idcard.country()),
                                    idcard.validityEndDate(), idcard.issuer(), idcard.issueDate()))
                            .toList(), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                    SourceOfData.EXTERNAL_BANKID, Arrays.asList(IdCardType.values()))));
        }
        if (response.paymentAccountsDetails() != null) {
            // Each account keeps only its IBAN and currency; other detail fields are not copied.
            command.setPaymentAccounts(Optional.of(SourcedEditableList.of(response.paymentAccountsDetails().stream()
                            .map(paymentAccountDetail -> new PersonPaymentAccountEditationCommand(paymentAccountDetail.iban(),
                                    SourceOfData.EXTERNAL_BANKID, paymentAccountDetail.currency()))
                            .toList(), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                    SourceOfData.EXTERNAL_BANKID)));
        }
        if (response.birthNumber() != null) {
            command.setBirthNumbers(Optional.of(SourcedEditableList.ofSingleSource(
                    new PersonBirthNumberEditationCommand(response.birthNumber(), SourceOfData.EXTERNAL_BANKID),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }
        return command;
    }

    // Street falls back to city, street number falls back to building/apartment
    private static String combineStreetWithStreetNumber(BankIDProfileAddressResponse address) {
        // The street number takes streetNumber if present, else buildingApartment. The street
        // takes street, else city. For example, street "Hlavní" with number "5" gives "Hlavní 5";
        // street null, city "Brno" and building "12" give "Brno 12"; "Hlavní" with no number or
        // building gives "Hlavní".
        String streetNumber = address.streetNumber() == null ? address.buildingApartment() == null ? null : address.buildingApartment() : address.streetNumber(),
                street = address.street() == null ? address.city() : address.street();
        if (streetNumber == null) {
            return street;
        }
        else {
            return "%s %s".formatted(street, streetNumber);
        }
    }

    /**
     * Builds the "bankid" service properties. id (from sub) and txn are always added; the refresh
     * token and the optional profile values are added only when non-null. Non-string values are
     * stored via toString.
     */
    private @NonNull Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> getUserServiceProperties(BankIDProfileResult result) {
        BankIDProfileResponse response = result.profile();
        List<UserServicePropertyCommand> simpleUserServiceProperties = new ArrayList<>();
        simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "id", response.sub()));
        simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "txn", response.txn()));
        if (result.refreshToken() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "refreshToken", result.refreshToken()));
        }
        if (response.majority() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "majority", response.majority().toString()));
        }
        if (response.birthplace() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "birthplace", response.birthplace()));
        }
        if (response.birthCountry() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "birthCountry", response.birthCountry()));
        }
        if (response.nationalities() != null) {
            // Nationalities are stored as one comma-joined string, e.g. ["CZ","SK"] becomes
            // "CZ,SK".
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "nationalities", String.join(",", response.nationalities())));
        }
        if (response.maritalStatus() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "maritalStatus", response.maritalStatus().toString()));
        }
        if (response.pep() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "pep", response.pep().toString()));
        }
        if (response.limitedLegalCapacity() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "limitedLegalCapacity", response.limitedLegalCapacity().toString()));
        }
        if (response.updatedAt() != null) {
            simpleUserServiceProperties.add(UserServicePropertyCommand.withoutValidity("bankid", "updatedAt", response.updatedAt().toString()));
        }
        // The mode works by service, so this batch is applied as a whole under the "bankid"
        // service name that all these properties share.
        return Optional.of(SimpleEditableList.of(simpleUserServiceProperties, UserServicePropertiesEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SERVICE));
    }

    /**
     * Only null counts as missing. An empty addresses list passes the ADRESA check.
     */
    private void checkRequiredProperties(Department ctx, BankIDProfileResponse token) {
        List<String> requiredProps = requiredPropsProvider.getOn(ctx);

        // JMENO_PRIJMENI needs both given and family name. The middle name is never required.
        if (requiredProps.contains("JMENO_PRIJMENI")) {
            checkProperty("JMENO_PRIJMENI", token.givenName());
            checkProperty("JMENO_PRIJMENI", token.familyName());
        }
        if (requiredProps.contains("EMAIL")) {
            checkProperty("EMAIL", token.email());
        }
        if (requiredProps.contains("TELEFON")) {
            checkProperty("TELEFON", token.phoneNumber());
        }
        if (requiredProps.contains("ADRESA")) {
            checkProperty("ADRESA", token.addresses());
        }
        if (requiredProps.contains("DAT_NAR")) {
            checkProperty("DAT_NAR", token.birthDate());
        }
    }

    /**
     * Throws on the first null value. The exception carries an English message and a localized
     * text that combines the "login.bankid.RequiredFieldsException" message with the prettified
     * property code.
     */
    private void checkProperty(String propertyName, Object propertyValue) {
        if (propertyValue == null) {
            throw new NotAllRequiredFieldsFilledAuthenticationException(
                    String.format("BankID data does not contain property '%s'.", propertyName),
                    MultiText.ofTexts("{}: {}", Texts.ofMessageCodedOrNative("login.bankid.RequiredFieldsException"), prettifyFromProp(propertyName)),
                    2);
        }
    }


}
