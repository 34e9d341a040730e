/*
 * Detaches a user from BankID by editing the existing user record. Inside one edit it switches the
 * name, degree, gender and life-date sources from EXTERNAL_BANKID to INTERNAL. It does the same
 * for the address, email, phone, birth-number, payment-account and ID-card lists. It also strips
 * the stored "bankid" service properties "id" and "refreshToken". deleteLink opens the edit
 * through UserEditationFactory, mutates the command inside the apply callback, saves only if
 * something changed, and then logs.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.IdCardType;
import cz.sollania.portaro.user.contact.PersonBirthNumberEditationCommand;
import cz.sollania.portaro.user.contact.PersonIdCardEditationCommand;
import cz.sollania.portaro.user.contact.PersonPaymentAccountEditationCommand;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.EditableListSourceChanger;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedAndTypedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class BankIDUserLinkDeleter {

  @NonNull
  private final UserEditationFactory userEditationFactory;

  /**
   * ctx is the department the edit runs in and currentAuth the acting authentication; the whole
   * callback is applied with INTERNAL as the edit's source of data.
   */
  public void deleteLink(User user, Department ctx, UserAuthentication currentAuth) {
    userEditationFactory
        .ofExistingUser(user, ctx, currentAuth)
        .apply(userEditationCommand -> {
          // Only a PersonEditationCommand has the sourced fields rewritten below; any other
          // command type stops here with the assertion's IllegalArgumentException before anything
          // is changed.
          Assert.isInstanceOf(
              PersonEditationCommand.class,
              userEditationCommand,
              "PersonEditationCommand not instance of PersonEditationCommand"
          );
          PersonEditationCommand personEditationCommand = (PersonEditationCommand) userEditationCommand;
          // A source is flipped only when it is present and equal to EXTERNAL_BANKID: a name
          // source of EXTERNAL_BANKID becomes INTERNAL, while an empty or INTERNAL source is left
          // untouched. The next three checks repeat this rule for degree, gender and life date.
          if (OptionalUtil.isPresentAndEqual(
              personEditationCommand.getNameSource(),
              SourceOfData.EXTERNAL_BANKID)
          ) {
            personEditationCommand.setNameSource(Optional.of(SourceOfData.INTERNAL));
          }
          if (OptionalUtil.isPresentAndEqual(
              personEditationCommand.getDegreeSource(),
              SourceOfData.EXTERNAL_BANKID)
          ) {
            personEditationCommand.setDegreeSource(Optional.of(SourceOfData.INTERNAL));
          }
          if (OptionalUtil.isPresentAndEqual(
              personEditationCommand.getGenderSource(),
              SourceOfData.EXTERNAL_BANKID)
          ) {
            personEditationCommand.setGenderSource(Optional.of(SourceOfData.INTERNAL));
          }
          if (OptionalUtil.isPresentAndEqual(
              personEditationCommand.getLifeDateSource(),
              SourceOfData.EXTERNAL_BANKID)
          ) {
            personEditationCommand.setLifeDateSource(Optional.of(SourceOfData.INTERNAL));
          }
          // Each list goes through the changer with old source EXTERNAL_BANKID and new source
          // INTERNAL, and the returned Optional replaces the field. The same pattern follows for
          // emails, phone numbers, birth numbers and payment accounts.
          Optional<SourcedEditableList<UserAddressEditationRequest>> newUserAddress = EditableListSourceChanger
              .sourceEditableListWithNewSource(
                  personEditationCommand.getAddresses(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setAddresses(newUserAddress);
          Optional<SourcedEditableList<UserEmailEditationRequest>> newUserEmails = EditableListSourceChanger
              .sourceEditableListWithNewSource(
                  personEditationCommand.getEmails(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setEmails(newUserEmails);
          Optional<SourcedEditableList<PhoneNumberEditationRequest>> newUserPhoneNumbers = EditableListSourceChanger
              .sourceEditableListWithNewSource(
                  personEditationCommand.getPhoneNumbers(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setPhoneNumbers(newUserPhoneNumbers);
          Optional<SourcedEditableList<PersonBirthNumberEditationCommand>> newBirthNumbers = EditableListSourceChanger
              .sourceEditableListWithNewSource(
                  personEditationCommand.getBirthNumbers(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setBirthNumbers(newBirthNumbers);
          Optional<SourcedEditableList<PersonPaymentAccountEditationCommand>> newPaymentAccounts = EditableListSourceChanger
              .sourceEditableListWithNewSource(
                  personEditationCommand.getPaymentAccounts(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setPaymentAccounts(newPaymentAccounts);
          // ID cards use the typed variant because their list is keyed by IdCardType as well as by
          // source.
          Optional<SourcedAndTypedEditableList<PersonIdCardEditationCommand, IdCardType>> newIdCards = EditableListSourceChanger
              .sourceAndTypedEditableListWithNewSource(
                  personEditationCommand.getIdCards(),
                  SourceOfData.EXTERNAL_BANKID,
                  SourceOfData.INTERNAL
              );
          personEditationCommand
              .setIdCards(newIdCards);
          // The current service properties are mapped to a copy in OVERWRITE_ALL mode whose list
          // keeps only the entries the predicate accepts. For example, bankid/id and
          // bankid/refreshToken are dropped, while bankid/other or library/id stay.
          Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> newUserServiceProperties = ObjectUtil
              .elvis(
                  userEditationCommand.getUserServiceProperties(),
                  userProps -> userProps.map(currentServiceProperties -> currentServiceProperties
                      .withEditationMode(UserServicePropertiesEditationMode.OVERWRITE_ALL)
                      .withList(currentServiceProperties
                          .list()
                          .stream()
                          .filter(BankIDUserLinkDeleter::isPropertyForRemoval)
                          .toList()
                      )
                  )
              );
          // Written back on the generic command, which is the same object as the cast person
          // command.
          userEditationCommand.setUserServiceProperties(newUserServiceProperties);
        }, SourceOfData.INTERNAL)
        .saveIfModified();
    // Logged after saveIfModified returns, so it also appears when no field had a BankID source
    // and nothing was saved.
    log.info("User {} link between BankID was deleted.", user);
  }

  /**
   * Returns true, meaning keep, for every property except those whose service is "bankid" and
   * whose name is "id" or "refreshToken".
   */
  private static boolean isPropertyForRemoval(UserServicePropertyCommand prop) {
    return !prop.service().equals("bankid") || !List.of("id", "refreshToken").contains(prop.name());
  }

}
