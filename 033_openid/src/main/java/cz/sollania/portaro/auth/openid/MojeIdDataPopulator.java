/*
 * Turns a MojeID OpenID response into a PersonEditationCommand describing the user's data.
 * populate reads each field through getFirstAttributeValue or getAttributeValues. Both scan the
 * request's attribute list by short name and throw
 * NotAllRequiredFieldsFilledAuthenticationException when a field listed in requiredProps is
 * missing. That exception aborts the whole population. The values are then normalised: booleans
 * are converted, dots are removed from phone numbers and dates are parsed. List-valued fields are
 * wrapped in SourcedEditableList tagged EXTERNAL_MOJEID, so merging can overwrite or exclude
 * entries by that source.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.commons.convert.StringToBooleanConverter;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.openid.OpenIDAttribute;

import static java.lang.String.format;

@Slf4j
@RequiredArgsConstructor
public class MojeIdDataPopulator implements UserDataPopulator<DepartmentedOpenIdAuthenticationRequest> {

    /**
     * Holds tokens that mark fields as mandatory; populate checks "JMENO", "PRIJMENI", "EMAIL",
     * "ADRESA", "TELEFON" and "DAT_NAR" exactly as written.
     */
    @NonNull
    private final List<String> requiredProps;

    @Override
    public PersonEditationCommand populate(DepartmentedOpenIdAuthenticationRequest request) {
        final PersonEditationCommand userDataEditation = new PersonEditationCommand();

        // The update timestamp is the moment of population, not a value taken from the provider.
        userDataEditation.setMojeIdLastUpdateDate(Optional.of(new Date()));
        // VALID is never required, so a missing attribute gives null, parseBoolean passes null
        // through, and firstNotNull falls back to false. The result is always a present Optional.
        userDataEditation.setMojeIdValid(Optional.of(ObjectUtil.firstNotNull(
                parseBoolean(getFirstAttributeValue(request, MojeIdAttributes.VALID, false)),
                false
        )));

        userDataEditation.setOpenidId(Optional.ofNullable(
                request.getIdentityUrl()
        ));

        userDataEditation.setFirstName(Optional.ofNullable(
                getFirstAttributeValue(request, MojeIdAttributes.FIRST_NAME, requiredProps.contains("JMENO"))
        ));

        userDataEditation.setLastName(Optional.ofNullable(
                getFirstAttributeValue(request, MojeIdAttributes.SURNAME, requiredProps.contains("PRIJMENI"))
        ));

        // Emails are always set, even to an empty list when no attribute is present. Every value
        // of every matching attribute becomes one entry.
        userDataEditation.setEmails(Optional.of(SourcedEditableList.of(
                getAttributeValues(request, MojeIdAttributes.EMAIL_PRIMARY, requiredProps.contains("EMAIL"))
                        .stream()
                        .map(contactValue -> new UserEmailEditationRequest(contactValue, SourceOfData.EXTERNAL_MOJEID))
                        .toList(), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID
        )));

        // "ADRESA" makes street, city and postal code each required on their own, so any one
        // missing throws. Country is never required.
        String street = getFirstAttributeValue(request, MojeIdAttributes.STREET, requiredProps.contains("ADRESA"));
        String city = getFirstAttributeValue(request, MojeIdAttributes.CITY, requiredProps.contains("ADRESA"));
        String postalCode = getFirstAttributeValue(request, MojeIdAttributes.POSTAL_CODE, requiredProps.contains("ADRESA"));
        String countryAlpha2 = getFirstAttributeValue(request, MojeIdAttributes.COUNTRY, false);
        // An address is added only if at least one part is present, and it goes in as a single
        // entry. For example, if only city arrives, the address has city set and the other parts
        // null.
        if (street != null || city != null || postalCode != null || countryAlpha2 != null) {
            Country country = countryAlpha2 == null ? null : Country.getByAlpha2(countryAlpha2);
            userDataEditation.setAddresses(Optional.of(SourcedEditableList.of(
                    List.of(
                            new UserAddressEditationRequest(
                                    true,
                                    true,
                                    SourceOfData.EXTERNAL_MOJEID,
                                    street,
                                    city,
                                    country,
                                    postalCode
                            )
                    ), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID
            )));
        }

        // For example, "+420.123456789" becomes "+420123456789" before being wrapped. As with
        // emails, the list is set even when empty.
        userDataEditation.setPhoneNumbers(Optional.of(SourcedEditableList.of(
                getAttributeValues(request, MojeIdAttributes.PHONE, requiredProps.contains("TELEFON"))
                        .stream()
                        .map(this::parsePhoneNumber)
                        .map(contactValue -> new PhoneNumberEditationRequest(contactValue, true, SourceOfData.EXTERNAL_MOJEID))
                        .toList(), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_MOJEID
                ))
        );

        // A missing or unparseable date leaves birthDate as an empty Optional rather than failing.
        userDataEditation.setBirthDate(Optional.ofNullable(
                parseLocalDate(getFirstAttributeValue(request, MojeIdAttributes.BIRTH_DATE, requiredProps.contains("DAT_NAR")))
        ));

        return userDataEditation;
    }

    /**
     * Flattens the values of all attributes with this name, so duplicate attributes contribute all
     * of their values, in order. With required false, the result is simply empty when nothing
     * matches.
     */
    private List<String> getAttributeValues(DepartmentedOpenIdAuthenticationRequest request, String attributeName, boolean required) {
        List<String> values = request
                .getAttributes()
                .stream()
                .filter(attr -> attr.getName().equals(attributeName))
                .map(OpenIDAttribute::getValues)
                .flatMap(Collection::stream)
                .toList()
                ;
        // The exception combines a technical message with the principal and all attributes, plus a
        // user-facing native-language text naming the attribute, at severity 2.
        if (required && values.isEmpty()) {
            throw new NotAllRequiredFieldsFilledAuthenticationException(
                    format("MojeId data does not contain attribute '%s'. Principal %s, passed attributes: %s",
                            attributeName,
                            request.getPrincipal(),
                            request.getAttributes()
                    ),
                    Texts.ofNative(format("Nezškrtl jste předání '%s'. Bez tohoto údaje nelze přihlásit.", attributeName)),
                    2
            );
        }
        return values;
    }

    /**
     * Uses the same required check, so a required but absent attribute throws here before
     * firstOrNull is reached.
     */
    private String getFirstAttributeValue(DepartmentedOpenIdAuthenticationRequest request, String attributeName, boolean required) {
        List<String> attributeValues = getAttributeValues(request, attributeName, required);
        return ListUtil.firstOrNull(attributeValues);
    }

    private String parsePhoneNumber(String mojeIdPhoneNumber) {
        if (mojeIdPhoneNumber == null) {
            return null;
        } else {
            return mojeIdPhoneNumber.replace(".", "");
        }
    }

    /**
     * Only the exact form yyyy-MM-dd is accepted, for example "1990-05-17". Other forms are logged
     * and become null.
     */
    private LocalDate parseLocalDate(String mojeIdDate) {
        if (mojeIdDate == null) {
            return null;
        } else {
            try {
                return LocalDate.parse(mojeIdDate, DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            } catch (DateTimeParseException e) {
                log.error("Cannot parse moje id date '{}'", mojeIdDate, e);
                return null;
            }
        }
    }

    private Gender parseGender(String mojeIdGender) {
        if (mojeIdGender == null) {
            return null;
        } else {
            return new Gender.StringToGenderConverter().convert(mojeIdGender);
        }
    }

    /**
     * Null is handled here because the converter is built to refuse a null source.
     */
    private Boolean parseBoolean(String mojeIdBoolean) {
        if (mojeIdBoolean == null) {
            return null;
        }
        return StringToBooleanConverter.notAllowingNullSource().convert(mojeIdBoolean);
    }

}
