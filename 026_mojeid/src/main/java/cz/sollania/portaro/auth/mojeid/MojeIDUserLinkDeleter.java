/*
 * Detaches a user from MojeID by editing the existing user's person command so that MojeID stops
 * owning any of their data. Every field source and every sourced list entry marked EXTERNAL_MOJEID
 * is moved to INTERNAL, so the values stay but are now local. For users that
 * MojeIDUserHelper.isNewMojeIdUser accepts, the MojeID "id" service property is also dropped. The
 * OpenID identifier is always cleared. The edit is built by UserEditationFactory, changed inside
 * the apply callback, and then saved with saveIfModified.
 */
package cz.sollania.portaro.auth.mojeid;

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
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.MojeIDUserHelper;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.EditableListSourceChanger;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedAndTypedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

import static cz.sollania.portaro.user.contact.SourceOfData.EXTERNAL_MOJEID;
import static cz.sollania.portaro.user.contact.SourceOfData.INTERNAL;
import static cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode.OVERWRITE_ALL;
import static java.util.Optional.empty;
import static java.util.Optional.of;

@Slf4j
@RequiredArgsConstructor
public class MojeIDUserLinkDeleter {

    /**
     * Supplies the edit for the existing user; deleteLink does all its work through the command it
     * hands out.
     */
    @NonNull private final UserEditationFactory userEditationFactory;

    /**
     * Runs the edit as currentAuth in department ctx and logs afterwards. The log line is reached
     * only if the edit and save did not throw.
     */
    public void deleteLink(User user, Department ctx, UserAuthentication currentAuth) {
        userEditationFactory.ofExistingUser(user, ctx, currentAuth)
                .apply(userEditationCommand -> {
                    // Spring's Assert throws IllegalArgumentException if the factory returns a
                    // command for something other than a person, so the cast below cannot fail.
                    Assert.isInstanceOf(PersonEditationCommand.class, userEditationCommand,
                            "PersonEditationCommand not instance of PersonEditationCommand");

                    //Nastavení všech položek ze zdroje mojeid na interní
                    PersonEditationCommand personEditationCommand = (PersonEditationCommand) userEditationCommand;

                    // The same check is repeated for each scalar source: only a present source
                    // equal to EXTERNAL_MOJEID is rewritten. An empty source or one from any other
                    // origin is left as it is. For example, a degree source of INTERNAL stays
                    // INTERNAL and an empty life-date source stays empty.
                    if (OptionalUtil.isPresentAndEqual(personEditationCommand.getNameSource(), EXTERNAL_MOJEID)) {
                        personEditationCommand.setNameSource(of(INTERNAL));
                    }
                    if (OptionalUtil.isPresentAndEqual(personEditationCommand.getDegreeSource(), EXTERNAL_MOJEID)) {
                        personEditationCommand.setDegreeSource(of(INTERNAL));
                    }
                    if (OptionalUtil.isPresentAndEqual(personEditationCommand.getGenderSource(), EXTERNAL_MOJEID)) {
                        personEditationCommand.setGenderSource(of(INTERNAL));
                    }
                    if (OptionalUtil.isPresentAndEqual(personEditationCommand.getLifeDateSource(), EXTERNAL_MOJEID)) {
                        personEditationCommand.setLifeDateSource(of(INTERNAL));
                    }

                    // The list helper is given both the source to replace and its replacement. Its
                    // result is written back, so entries from MojeID end up tagged INTERNAL.
                    Optional<SourcedEditableList<UserAddressEditationRequest>> newUserAddress = EditableListSourceChanger.sourceEditableListWithNewSource(
                            personEditationCommand.getAddresses(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setAddresses(newUserAddress);

                    Optional<SourcedEditableList<UserEmailEditationRequest>> newUserEmails = EditableListSourceChanger.sourceEditableListWithNewSource(
                            personEditationCommand.getEmails(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setEmails(newUserEmails);

                    Optional<SourcedEditableList<PhoneNumberEditationRequest>> newUserPhoneNumbers = EditableListSourceChanger.sourceEditableListWithNewSource(
                            personEditationCommand.getPhoneNumbers(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setPhoneNumbers(newUserPhoneNumbers);

                    Optional<SourcedEditableList<PersonBirthNumberEditationCommand>> newBirthNumbers = EditableListSourceChanger.sourceEditableListWithNewSource(
                            personEditationCommand.getBirthNumbers(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setBirthNumbers(newBirthNumbers);

                    Optional<SourcedEditableList<PersonPaymentAccountEditationCommand>> newPaymentAccounts = EditableListSourceChanger.sourceEditableListWithNewSource(
                            personEditationCommand.getPaymentAccounts(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setPaymentAccounts(newPaymentAccounts);

                    // Identity cards are sourced and also typed by IdCardType, so they need the
                    // typed variant of the source changer.
                    Optional<SourcedAndTypedEditableList<PersonIdCardEditationCommand, IdCardType>> newIdCards = EditableListSourceChanger.sourceAndTypedEditableListWithNewSource(
                            personEditationCommand.getIdCards(),
                            EXTERNAL_MOJEID,
                            INTERNAL);
                    personEditationCommand.setIdCards(newIdCards);

                    // The service-property cleanup applies only to users this helper accepts. For
                    // any other user the properties are left untouched.
                    if (MojeIDUserHelper.isNewMojeIdUser(user)) {
                        // The list is rebuilt with edit mode OVERWRITE_ALL and keeps every
                        // property except the one whose service is "mojeid" and whose name is
                        // "id". For example, from [mojeid/id, mojeid/other, ldap/id] only
                        // mojeid/id is dropped. The unchecked cast restores the generic type lost
                        // through ObjectUtil.elvis.
                        Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>> newUserServiceProperties = (Optional<SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode>>) ObjectUtil.elvis(
                                personEditationCommand.getUserServiceProperties(),
                                userProps -> userProps.map(currentServiceProperties -> currentServiceProperties.withEditationMode(OVERWRITE_ALL).withList(
                                        currentServiceProperties.list().stream()
                                                .filter(MojeIDUserLinkDeleter::isPropertyForRemoval)
                                                .toList())));

                        personEditationCommand.setUserServiceProperties(newUserServiceProperties);

                    }
                    // Clears the OpenID identifier on the command for every user, whichever branch
                    // above ran.
                    personEditationCommand.setOpenidId(empty());

                }, INTERNAL)
                .saveIfModified();

        log.info("User {} link between MojeID was deleted.", user);
    }

    /**
     * Returns true for any property that is not exactly service "mojeid" with name "id". Because
     * the filter above keeps the properties for which this is true, only that one pair is
     * excluded.
     */
    private static boolean isPropertyForRemoval(UserServicePropertyCommand prop) {
        return !prop.service().equals("mojeid") || !prop.name().equals("id");
    }

}
