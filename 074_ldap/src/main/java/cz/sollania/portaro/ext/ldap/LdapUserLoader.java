/*
 * Turns LDAP users for a department into person edit commands for a synchronizer.
 * getForeignUsersFromServer loads normalized LDAP users and the local users that carry an "ldap"
 * sync id in the department's subtree. It pairs each local user with its best LDAP match, then
 * adds LDAP users that match no local user. Each pair becomes a create, update or inactivate
 * command, and an event is saved for it through the eventer under the holder's current
 * authentication. Which users count as the same person is decided only by the injected comparator
 * function.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.sync.SyncItem;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.ldap.datatypes.NormalizedLdapUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Every field comes in through the Lombok-generated constructor, and Lombok's NonNull makes that
 * constructor throw NullPointerException on a null argument.
 */
@RequiredArgsConstructor
public class LdapUserLoader implements ForeignSystemUserLoader {

    @NonNull
    private final LdapNormalizedUserLoader ldapNormalizedUserLoader;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    /**
     * Matches in both directions: areEqual pairs users, and getBestMatch picks one LDAP entry when
     * several are equal to a local user.
     */
    @NonNull
    private final SyncedUsersComparatorFunction<Department, NormalizedLdapUser> syncedUsersCompareFunction;

    /**
     * Expands the synchronised department into its whole subtree, so local users of child
     * departments also count as existing.
     */
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Eventer eventer;

    /**
     * The type allows this provider to give null for a department, and that value goes unchanged
     * into new editor accounts.
     */
    @NonNull
    private final ContextualProvider<Department, @Nullable LibrarianGroup> defaultEditorAccountGroupProvider;

    /**
     * The result lists items built from local users first, then items for new LDAP users. A local
     * user with no LDAP match yields an inactivation command. An LDAP user equal to two local
     * users can be the chosen match for both of them.
     */
    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department ctx, @NonNull UserAuthentication currentAuth) {
        List<NormalizedLdapUser> allExternalUsers = ldapNormalizedUserLoader.loadNormalized(ctx);
        Set<Person> allExistingDbUsers = getAllExistingForeignUsers(ctx);

        // Each existing local user yields exactly one item, with an empty external side when
        // nothing matches.
        List<SyncItem<Person, NormalizedLdapUser>> bothAndDbOnlyUsers = ListUtil.convert(
                allExistingDbUsers, existingDbUser -> tryToConnectWithExternalUser(existingDbUser, allExternalUsers, ctx));

        // addNewLdapUser gives null for an LDAP user that areEqual pairs with any local user, and
        // the filter drops those nulls. That leaves only LDAP-only users.
        List<SyncItem<Person, NormalizedLdapUser>> newExternalUsers = allExternalUsers.stream()
                .map(ldapUser -> addNewLdapUser(ldapUser, allExistingDbUsers, ctx))
                .filter(Objects::nonNull)
                .toList();

        List<SyncItem<Person, NormalizedLdapUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);
        // Mapping saves one event per item as a side effect, so every call of this method writes
        // events.
        return ListUtil.convert(allUsers, userSync -> UserRecordEditationCommand.ofUserEditationOnly(mapUserToPersonEditationCommand(userSync, ctx)));
    }

    private Set<Person> getAllExistingForeignUsers(Department ctx) {
        // RangePaging.forAll loads every matching user without paging. The search is limited to
        // the subtree departments and to sync ids with the "ldap" prefix.
        List<User> allExistingUsers = userSearchLoader.getContent(
                RangePaging.forAll(),
                StaticParamsModifier.of(CoreSearchParams.DEPARTMENT,
                        contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE),
                        UserConstants.SearchParams.SYNC_ID_PREFIX, "ldap")
        );

        // Each found user is cast to Person. The set is unmodifiable, and users equal by Person
        // equality collapse into one entry.
        return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Two LDAP entries equal to the same local user both pass the filter, and getBestMatch keeps
     * one of them. With no equal entry the Optional is empty, and the item is internal-only.
     */
    public SyncItem<Person, NormalizedLdapUser> tryToConnectWithExternalUser(Person existingDbUser, List<NormalizedLdapUser> externalUsers, Department currentDepartment) {
        List<NormalizedLdapUser> ldapUsers = ListUtil.filter(externalUsers, externalUser ->
                syncedUsersCompareFunction.areEqual(externalUser, existingDbUser, currentDepartment));
        Optional<NormalizedLdapUser> ldapUserOpt = syncedUsersCompareFunction.getBestMatch(ldapUsers, existingDbUser, currentDepartment);
        return SyncItem.ofOptionalExternal(existingDbUser, ldapUserOpt);
    }

    /**
     * Each LDAP user is checked against all local users, so the work grows with the product of the
     * two counts. The null return is expected by the caller's filter.
     */
    public SyncItem<Person, NormalizedLdapUser> addNewLdapUser(NormalizedLdapUser ldapUser, Set<Person> existingDbUsers, Department currentDepartment) {

        boolean userIsNotFound = existingDbUsers.stream()
                .noneMatch(dbUser -> syncedUsersCompareFunction.areEqual(ldapUser, dbUser, currentDepartment));
        if (userIsNotFound) {
            return SyncItem.ofWithoutInternal(ldapUser);
        }
        return null;
    }

    /**
     * The branch is chosen by which sides are present: external only means create, both means
     * update, internal only means inactivate. An item with neither side throws
     * IllegalStateException.
     */
    private PersonEditationCommand mapUserToPersonEditationCommand(SyncItem<Person, NormalizedLdapUser> userSync,
                                                                   Department ctx) {

        //ZALOŽENÍ NOVÉHO
        if (userSync.internal().isEmpty() && userSync.external().isPresent()) {
            // The event payload for a new user is taken from the LDAP id, last name, first name
            // and email.
            EventLdapUserLog userLogApi = new EventLdapUserLog(userSync.external().get().id(),
                    userSync.external().get().lastName(), userSync.external().get().firstName(),
                    userSync.external().get().email());
            Map<String, EventLdapUserLog> eventData = Map.of("apiUser", userLogApi);
            eventer.save("ldap-sync-user-add", authenticationHolder.getCurrentAuth(), ctx, eventData);
            return mapNewUserToPersonEditationCommand(userSync.external().get(), ctx);

        //EDITACE EXISTUJÍCÍHO
        } else if (userSync.internal().isPresent() && userSync.external().isPresent()) {
            EventLdapUserLog userLogApi = new EventLdapUserLog(userSync.external().get().id(),
                    userSync.external().get().lastName(), userSync.external().get().firstName(),
                    userSync.external().get().email());
            // The local id is turned into a string, and the emails collection is logged through
            // its toString.
            EventLdapUserLog userLogDb = new EventLdapUserLog(userSync.internal().get().getId().toString(),
                    userSync.internal().get().getLastName(), userSync.internal().get().getFirstName(),
                    userSync.internal().get().getEmails().toString());
            Map<String, EventLdapUserLog> eventData = Map.of("dbUser", userLogDb, "apiUser", userLogApi);
            eventer.save("ldap-sync-user-update", authenticationHolder.getCurrentAuth(), ctx, eventData);
            // The local user is only used for its id and editor accounts. All other values come
            // from LDAP.
            return mapEditedUserToPersonEditationCommand(userSync.external().get(), userSync.internal().get(), ctx);

        //INAKTIVACE UŽIVATELE, KTERÝ V LDAP CHYBÍ
        } else if (userSync.internal().isPresent()) {
            EventLdapUserLog userLogDb = new EventLdapUserLog(userSync.internal().get().getId().toString(),
                    userSync.internal().get().getLastName(), userSync.internal().get().getFirstName(),
                    userSync.internal().get().getEmails().toString());
            Map<String, EventLdapUserLog> eventData = Map.of("dbUser", userLogDb);
            eventer.save("ldap-sync-user-inactivate", authenticationHolder.getCurrentAuth(), ctx, eventData);
            return mapInactivatedUserToPersonEditationCommand(userSync.internal().get());
        } else
            throw new IllegalStateException();
    }

    private PersonEditationCommand mapEditedUserToPersonEditationCommand(
            @NonNull NormalizedLdapUser ldapUser,
            @NonNull Person dbUser,
            @NonNull Department ctx) {

        // This starts from the full new-user command: a reader account expiring in seven days for
        // non-librarians, or a new editor account for librarians.
        PersonEditationCommand personEditationCommand = mapNewUserToPersonEditationCommand(ldapUser, ctx);
        personEditationCommand.setId(dbUser.getId());
        // A librarian who already has editor accounts keeps them in place of the freshly built
        // one. Without existing accounts, the new editor account stays in the command.
        if (ldapUser.isLibrarian() && !dbUser.getEditorAccounts().isEmpty()) {
            personEditationCommand.setEditorAccounts(Optional.of(dbUser.getEditorAccounts()));
        }
        return personEditationCommand;
    }

    private PersonEditationCommand mapInactivatedUserToPersonEditationCommand(
            @NonNull Person user) {

        PersonEditationCommand personEditationCommand = new PersonEditationCommand();
        personEditationCommand.setId(user.getId());
        // nastavení expirace pouze v případě jediného čtenářského účtu
        if (user.getReaderAccounts().size() == 1 && !user.getReaderAccounts().getFirst().isRegistrationExpired()) {
            ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
            // Run on any day, this sets the expiration to the previous day.
            readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().minusDays(1)));
            personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));
        }
        // nastavení neaktivity v případě jediného knihovnického účtu
        if (user.getEditorAccounts().size() == 1) {
            EditorAccount editorAccount = user.getEditorAccounts().getFirst();
            // Every field is copied except the last constructor argument, which
            // mapNewUserToPersonEditationCommand passes as true and this passes as false. With
            // zero or several editor accounts, none are sent.
            personEditationCommand.setEditorAccounts(Optional.of(List.of(new EditorAccount(editorAccount.getUserId(), editorAccount.getWithServicePrivileges(),
                    editorAccount.getValidationCode(), editorAccount.getGroup(), editorAccount.getEditLevel(), false))));
        }
        return personEditationCommand;
    }

    private PersonEditationCommand mapNewUserToPersonEditationCommand(
            @NonNull NormalizedLdapUser user,
            @NonNull Department ctx) {

        PersonEditationCommand personEditationCommand = new PersonEditationCommand();
        // The LDAP id becomes the sync id, and later runs find this user again by that id.
        personEditationCommand.setSyncId(Optional.of(user.id()));
        // the user belongs to the synchronised department (as the other synchronisers' users do)
        personEditationCommand.setReadableDepartments(Optional.of(SimpleEditableList.of(ctx, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));
        // A blank or missing name part leaves that field unset rather than clearing it.
        if (StringUtil.hasTrimmedLength(user.firstName())) {
            personEditationCommand.setFirstName(Optional.of(StringUtil.requireNotBlank(user.firstName())));
        }
        if (StringUtil.hasTrimmedLength(user.lastName())) {
            personEditationCommand.setLastName(Optional.of(StringUtil.requireNotBlank(user.lastName())));
        }
        // The name source is marked as LDAP only when at least one name part was set above.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getFirstName()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getLastName())) {
            personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_LDAP));
        }
        // The LDAP username fills both the username and the net id.
        if (StringUtil.hasTrimmedLength(user.username())) {
            personEditationCommand.setUsername(Optional.of(StringUtil.requireNotBlank(user.username())));
            personEditationCommand.setNetId(Optional.of(StringUtil.requireNotBlank(user.username())));
        }

        if (!user.isLibrarian()) {
            ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
            // A non-librarian gets a reader account that expires seven days from today.
            readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().plusDays(7)));
            personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));
        }

        if (user.isLibrarian()) {
            // a new editor account with the fallback values and the department's default librarian group (the saver writes it under the saved user's id)
            EditorAccount editorAccount = new EditorAccount(User.NEW_USER_ID, false, null, defaultEditorAccountGroupProvider.getOn(ctx), EditLevel.WORST, true);
            personEditationCommand.setEditorAccounts(Optional.of(List.of(editorAccount)));
            // and edits in the synchronised department (the default editable department of a new editor account)
            personEditationCommand.setEditableDepartments(Optional.of(SimpleEditableList.of(ctx, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));
        }

        // Emails and phone numbers are always set, even as empty lists. They are tagged with the
        // LDAP source and use the same list mode.
        personEditationCommand.setEmails(Optional.of(getEmailCommands(user)));
        personEditationCommand.setPhoneNumbers(Optional.of(getPhoneNumberCommands(user)));
        return personEditationCommand;
    }

    @NonNull
    private SourcedEditableList<UserEmailEditationRequest> getEmailCommands(@NonNull NormalizedLdapUser user) {
        // LDAP gives at most one email, hence the capacity of one.
        List<UserEmailEditationRequest> emails = new ArrayList<>(1);
        if (StringUtil.hasTrimmedLength(user.email())) {
            // A blank email adds nothing, so only the empty list tagged with the LDAP source is
            // sent.
            emails.add(UserEmailEditationRequest.createValidated(user.email(), SourceOfData.EXTERNAL_LDAP));
        }
        return SourcedEditableList.of(emails, SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_LDAP);
    }

    @NonNull
    private SourcedEditableList<PhoneNumberEditationRequest> getPhoneNumberCommands(@NonNull NormalizedLdapUser user) {
        List<PhoneNumberEditationRequest> phones = new ArrayList<>();
        if (StringUtil.hasTrimmedLength(user.phone())) {
            // The request is built from the validator's result for the raw LDAP phone value.
            phones.add(PhoneNumberEditationRequest.createByValidatorResult(phoneNumberValidator, user.phone(), SourceOfData.EXTERNAL_LDAP));
        }
        return SourcedEditableList.of(phones, SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_LDAP);
    }
}
