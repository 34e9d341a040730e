/*
 * Turns a BankID user-info result into a PersonEditationCommand that the user merger applies to a
 * local user. populate copies names, gender, username, birth date, e-mail and phone from the
 * response and marks each group it sets with SourceOfData.EXTERNAL_BANKID.
 * getUserServiceProperties collects the BankID subject id, transaction, refresh token and update
 * time as properties of the "bankid" service. E-mail and phone are added only when BankID sent
 * them, so a fresh command leaves those lists unset otherwise.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.bankid.reponse.BankIDUserInfoResponse;
import cz.sollania.portaro.auth.oauth2.UserDataPopulator;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class BankIDUserInfoDataPopulator implements UserDataPopulator<Department, BankIDUserInfoResult> {

    /**
     * Converts the BankID phone number to E.164 form before it goes into the command.
     */
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @Override
    public PersonEditationCommand populate(Department ctx, BankIDUserInfoResult result) {
        BankIDUserInfoResponse response = result.userInfo();
        var personEditationRequest = new PersonEditationCommand();
        personEditationRequest.setUserServiceProperties(getUserServiceProperties(result));
        personEditationRequest.setFirstName(ObjectUtil.optionalOrNull(response.givenName()));
        personEditationRequest.setMiddleName(ObjectUtil.optionalOrNull(response.middleName()));
        personEditationRequest.setLastName(ObjectUtil.optionalOrNull(response.familyName()));
        // The name source is set when at least one of the three name parts is non-null; if all are
        // null no source is recorded for names BankID did not send.
        if (response.givenName() != null || response.middleName() != null || response.familyName() != null) {
            personEditationRequest.setNameSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        personEditationRequest.setGender(ObjectUtil.optionalOrNull(response.gender()));
        // Gender follows the same rule: its source is only set when BankID returned a gender.
        if (response.gender() != null) {
            personEditationRequest.setGenderSource(Optional.of(SourceOfData.EXTERNAL_BANKID));
        }
        personEditationRequest.setUsername(ObjectUtil.optionalOrNull(response.preferredUsername()));
        personEditationRequest.setBirthDate(ObjectUtil.optionalOrNull(response.birthDate()));
        // The e-mail becomes a single-entry list whose merge mode overwrites an equal existing
        // value or appends, excluding entries by source; without an e-mail the command's e-mail
        // list stays unset.
        if (response.email() != null) {
            personEditationRequest.setEmails(Optional.of(
                    SourcedEditableList.ofSingleSource(
                            new UserEmailEditationRequest(response.email(), SourceOfData.EXTERNAL_BANKID),
                            SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                    )
            ));
        }
        // The phone is passed through toE164 first, so it is stored in the same normalised form
        // the validator produces, and it uses the same single-source merge mode as e-mails.
        if (response.phoneNumber() != null) {
            personEditationRequest.setPhoneNumbers(Optional.of(
                    SourcedEditableList.ofSingleSource(
                            new PhoneNumberEditationRequest(
                                    phoneNumberValidator.toE164(response.phoneNumber()),
                                    true,
                                    SourceOfData.EXTERNAL_BANKID
                            ),
                            SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                    )
            ));
        }
        return personEditationRequest;
    }

    /**
     * Always returns a present Optional: id (the sub claim) and txn are added unconditionally,
     * refreshToken and updatedAt only when non-null. For example, a response without updatedAt and
     * a login without a refresh token yields exactly two properties, id and txn.
     */
    @NonNull
    private Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> getUserServiceProperties(
            BankIDUserInfoResult result
    ) {
        BankIDUserInfoResponse response = result.userInfo();
        List<UserServicePropertyCommand> simpleUserServiceProperties = new ArrayList<>();
        simpleUserServiceProperties.add(
                UserServicePropertyCommand.withoutValidity(
                        "bankid",
                        "id",
                        response.sub()
                )
        );
        simpleUserServiceProperties.add(
                UserServicePropertyCommand.withoutValidity(
                        "bankid",
                        "txn",
                        response.txn()
                )
        );
        if (result.refreshToken() != null) {
            simpleUserServiceProperties.add(
                    UserServicePropertyCommand.withoutValidity(
                            "bankid",
                            "refreshToken",
                            result.refreshToken()
                    )
            );
        }
        // updatedAt is stored as its toString text rather than as the original value object.
        if (response.updatedAt() != null) {
            simpleUserServiceProperties.add(
                    UserServicePropertyCommand.withoutValidity(
                            "bankid",
                            "updatedAt",
                            response.updatedAt().toString()
                    )
            );
        }
        return Optional.of(SimpleEditableList.of(simpleUserServiceProperties, UserServicePropertiesEditationMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SERVICE));
    }

}
