/*
 * Builds the person edit commands for one Edookit synchronisation run of a department.
 * getForeignUsersFromServer loads the department's Edookit users and normalises them with the
 * department's context prefix. It also loads the database users whose sync id carries the Edookit
 * prefix, then pairs the two sides with syncedUsersEqualFunction into SyncItems.
 * mapUserToPersonEditationRequest turns each item into a create, update or inactivation command,
 * and only new users get a generated email. The class holds only final injected collaborators and
 * keeps no state between runs.
 */
package cz.sollania.portaro.ext.edookit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.edookit.datatypes.EdookitUser;
import cz.sollania.portaro.ext.edookit.datatypes.NormalizedEdookitUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.SyncItem;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersEqualFunction;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public class EdookitUserLoader implements ForeignSystemUserLoader {

    /**
     * Per-department reader category ids, teacher for employees and student for everyone else,
     * resolved through readerCategoryLoader for each mapped user.
     */
    @NonNull private final ContextualProvider<Department, @NonNull String> edookitStudentReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> edookitTeacherReaderCategoryProvider;
    /**
     * Switch and domain for email generation, read only for users that have no database record
     * yet.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> edookitEmailGeneratorEnabledProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> edookitEmailDomainProvider;
    /**
     * Optional context prefix; when null the database search uses the bare Edookit sync id prefix.
     */
    @NonNull private final ContextualProvider<Department, @Nullable String> edookitCtxPrefixProvider;

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    /**
     * Source of the raw external users for a department, called once per run.
     */
    @NonNull private final ContextualProvider<Department, List<? extends EdookitUser>> edookitExternalUserLoader;
    /**
     * Decides whether an external user and a database person are the same. Both directions of
     * pairing call it with the same arguments, so a pair found from the database side is never
     * also emitted as a new external user.
     */
    @NonNull private final SyncedUsersEqualFunction<Department, NormalizedEdookitUser> syncedUsersEqualFunction;

    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        String contextPrefix = edookitCtxPrefixProvider.getOn(currentDepartment);
        // The context prefix feeds both the normalisation of each external user and the database
        // search below, so both sides are read against the same context.
        List<NormalizedEdookitUser> externalUsers = ListUtil.convert(edookitExternalUserLoader.getOn(currentDepartment),
                edookitUser -> NormalizedEdookitUser.mapNewUser(edookitUser, contextPrefix));
        Set<Person> dbUsersWithEdookitId = getAllInvolvedDbUsers(currentDepartment, contextPrefix);
        // One item per database user, so users that have disappeared from Edookit still get an
        // item, without an external side, and are later inactivated.
        List<SyncItem<NormalizedEdookitUser>> bothAndDbOnlyUsers = ListUtil.convert(dbUsersWithEdookitId,
                dbUser -> tryToConnectWithExternalUser(dbUser, externalUsers, currentDepartment));
        // addNewEdookitUser returns null for external users that are already paired, and the
        // filter drops those. Each external user is compared with every database user, so the cost
        // grows with the product of the two counts.
        List<SyncItem<NormalizedEdookitUser>> newExternalUsers = externalUsers.stream()
                .map(edookitUser -> addNewEdookitUser(edookitUser, dbUsersWithEdookitId, currentDepartment))
                .filter(Objects::nonNull)
                .toList();

        // Paired and database-only items come first, then the new external users.
        List<SyncItem<NormalizedEdookitUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);

        return ListUtil.convert(allUsers, (syncItem -> UserRecordEditationCommand.ofUserEditationOnly(mapUserToPersonEditationRequest(syncItem, currentDepartment))));
    }

    /**
     * Collects every external user equal to this database person and hands the set to
     * requireMaxOne with a message naming that person. An empty Optional gives an item without an
     * external side, which mapUserToPersonEditationRequest inactivates.
     */
    public SyncItem<NormalizedEdookitUser> tryToConnectWithExternalUser(Person existingDbUser, List<NormalizedEdookitUser> externalUsers, Department currentDepartment) {
        Set<NormalizedEdookitUser> edookitUsers = externalUsers.stream()
                .filter(externalUser -> syncedUsersEqualFunction.areEqual(externalUser, existingDbUser, currentDepartment))
                .collect(Collectors.toUnmodifiableSet());

        Optional<NormalizedEdookitUser> edookitUserOpt = DataUtils.requireMaxOne(
                edookitUsers,
                NormalizedEdookitUser.class,
                "existing user %s".formatted(existingDbUser));

        return SyncItem.ofMaybeWithoutExternal(existingDbUser, edookitUserOpt);
    }

    /**
     * Returns an item for an external user that equals none of the database users. It returns null
     * when one of them matches, because tryToConnectWithExternalUser already produces that pair.
     */
    public SyncItem<NormalizedEdookitUser> addNewEdookitUser(NormalizedEdookitUser edookitUser, Set<Person> existingDbUsersWithEdookitId, Department currentDepartment) {
        boolean userIsNotFound = existingDbUsersWithEdookitId.stream()
                .noneMatch(existingUser -> syncedUsersEqualFunction.areEqual(edookitUser, existingUser, currentDepartment));
        if (userIsNotFound){
            return SyncItem.ofWithoutDbUser(edookitUser);
        }
        return null;
    }

    private PersonEditationCommand mapUserToPersonEditationRequest(SyncItem<NormalizedEdookitUser> userSync, Department currentDepartment) {
        // One branch applies per item: new external user, paired user, or database-only user. An
        // item with neither side breaks the pairing rules and throws.
        if (userSync.getDatabased().isEmpty() && userSync.getExternal().isPresent()){
            PersonEditationCommand personEditationRequest = mapNewUserToPersonEditationRequest(userSync.getExternal().get(), currentDepartment);
            // Email generation runs only in the new-user branch, so this class never sends an
            // email list for a paired user.
            boolean edookitEmailGeneratorEnabled = edookitEmailGeneratorEnabledProvider.getOn(currentDepartment);
            if (edookitEmailGeneratorEnabled) {
                String domain = edookitEmailDomainProvider.getOn(currentDepartment);
                String email = getGeneratedEmailBySchoolDomain(userSync.getExternal().get(), domain);
                if (StringUtil.isValidEmailAddress(email)){
                    personEditationRequest.setEmails(Optional.of(SourcedEditableList.of(
                            List.of(new UserEmailEditationRequest(email, SourceOfData.EXTERNAL_EDOOKIT)),
                            SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_EDOOKIT)));
                }
            }
            return personEditationRequest;
        }
        else if (userSync.getDatabased().isPresent() && userSync.getExternal().isPresent()){
            return mapEditedUserToPersonEditationRequest(userSync.getExternal().get(), userSync.getDatabased().get(), currentDepartment);
        }
        else if (userSync.getDatabased().isPresent()){
            return mapInactivatedToPersonEditationRequest(userSync.getDatabased().get());
        }

        else {
            throw new IllegalStateException();
        }
    }

    private PersonEditationCommand mapEditedUserToPersonEditationRequest(@NonNull NormalizedEdookitUser edookitUser, @NonNull Person dbUser, Department currentDepartment) {
        PersonEditationCommand personEditationRequest = mapNewUserToPersonEditationRequest(edookitUser, currentDepartment);
        // An update reuses the full new-user command and adds only the database id. The record
        // therefore gets current Edookit data, including a fresh expiration date.
        personEditationRequest.setId(dbUser.getId());
        return personEditationRequest;
    }

    private PersonEditationCommand mapInactivatedToPersonEditationRequest(@NonNull Person user) {
        // Nothing but the id and, when the user has reader accounts, one account with the new
        // expiration date is set here.
        PersonEditationCommand personEditationRequest = new PersonEditationCommand();
        personEditationRequest.setId(user.getId());
        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // Setting the expiration to yesterday inactivates a database user who has no matching
        // external record. It does this without deleting them. For example, a sync on the 10th
        // sets the 9th. A user with no (live) reader account is given none.
        readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().minusDays(1)));
        if (!user.getReaderAccounts().isEmpty()) {
            personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));
        }
        return personEditationRequest;
    }

    private PersonEditationCommand mapNewUserToPersonEditationRequest(@NonNull NormalizedEdookitUser user, Department currentDepartment) {
        PersonEditationCommand personEditationRequest = new PersonEditationCommand();

        // The normalised Edookit id is stored as the sync id, the field whose prefix the database
        // search filters on.
        personEditationRequest.setSyncId(Optional.of(user.id()));
        // the user belongs to the synchronised department (as the other synchronisers' users do)
        personEditationRequest.setReadableDepartments(Optional.of(SimpleEditableList.of(currentDepartment, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));
        personEditationRequest.setFirstName(Optional.of(user.firstName()));
        personEditationRequest.setLastName(Optional.of(user.lastName()));
        // Degrees may be absent, hence ofNullable. A null first or last name would make
        // Optional.of throw.
        personEditationRequest.setPrefixDegree(Optional.ofNullable(user.degreePreceding()));
        personEditationRequest.setSuffixDegree(Optional.ofNullable(user.degreeFollowing()));

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // The second check is the exact complement of this one, so every user gets one category.
        // Only non-employees get a school class, and only when its trimmed name is not blank.
        if (user.isEmployee()){
            // The category id is read and its category loaded again for each mapped user.
            ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(edookitTeacherReaderCategoryProvider.getOn(currentDepartment));
            readerAccount.setReaderCategory( Optional.of(teacherReaderCategory));
        }
        if (!user.isEmployee()) {
            if (StringUtil.hasTrimmedLength(user.className())) {
                personEditationRequest.setSchoolClass(Optional.ofNullable(user.className()));
            }
            ReaderCategory studentReaderCategory = readerCategoryLoader.getById(edookitStudentReaderCategoryProvider.getOn(currentDepartment));
            readerAccount.setReaderCategory( Optional.of(studentReaderCategory));
        }
        // Each run pushes the expiration seven days ahead, for example to the 17th for a run on
        // the 10th. Users who keep appearing in Edookit therefore stay ahead of the yesterday date
        // used for inactivation.
        readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().plusDays(7)));

        // Exactly one reader account request is sent, carrying the category and the expiration.
        personEditationRequest.setReaderAccounts( Optional.of(List.of(readerAccount)));

        // An address list is set only when Edookit supplies at least one address part; otherwise
        // the command carries no addresses.
        getUserAddress(user).ifPresent(address -> personEditationRequest.setAddresses(Optional.of(SourcedEditableList.of(
                List.of(address), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, SourceOfData.EXTERNAL_EDOOKIT))));
        // The birth date may be null, in which case the Optional is empty.
        personEditationRequest.setBirthDate(Optional.ofNullable(user.dateOfBirth()));

        return personEditationRequest;
    }

    /**
     * notEmptyString turns each part into null when it is empty, which the null check below relies
     * on. Street and house number are joined with a space, skipping blanks: "Main" and "12" give
     * "Main 12", and "12" alone gives "12".
     */
    private Optional<UserAddressEditationRequest> getUserAddress(NormalizedEdookitUser user) {
        if (user.permanentStayAddress() == null){
            return Optional.empty();
        }
        String city = StringUtil.notEmptyString(user.permanentStayAddress().getAddressCity());
        String postalCode = StringUtil.notEmptyString(user.permanentStayAddress().getAddressPostalCode());
        String personAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(
                " ",
                user.permanentStayAddress().getAddressStreet(),
                user.permanentStayAddress().getAddressHouseNo()));
        // An address with none of the three parts is dropped rather than sent empty.
        if (city == null && postalCode == null && personAddress == null){
            return Optional.empty();
        }
        // Country is always CZE and the source is always Edookit.
        return Optional.of(
                        new UserAddressEditationRequest(
                        true,
                        true,
                        SourceOfData.EXTERNAL_EDOOKIT,
                        personAddress,
                        city,
                        Country.CZE,
                        postalCode));
    }

    private Set<Person> getAllInvolvedDbUsers(Department currentDepartment, @Nullable String contextPrefix) {
        // The search covers the current department and all its subdepartments. Only users that
        // already have an Edookit id of this context are included (the prefix ends with the
        // delimiter, so a context "ek2" is not taken for "ek"), so users without one are never
        // matched or inactivated.
        List<User> allExistingUsers = userSearchLoader.getContent(RangePaging.forAll(), StaticParamsModifier.of(
                CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment),
                UserConstants.SearchParams.SYNC_ID_PREFIX, (contextPrefix == null ? NormalizedEdookitUser.EDOOKIT_SYNC_ID_PREFIX
                        : SyncUtil.composeSyncPrefix(NormalizedEdookitUser.EDOOKIT_SYNC_ID_PREFIX, contextPrefix)) + SyncUtil.SYNC_ID_DELIMITER));

        // The users are cast to Person and collected into a set, so each person yields one sync
        // item.
        return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toSet());
    }

    private String getGeneratedEmailBySchoolDomain(NormalizedEdookitUser user, String domain) {
        //student + teacher
        // - prvni pismeno jmena + prijmeni
        // - odstraneni cestiny
        // - lowercase
        String email = "";

        // Only domains containing "jaselska" get a local part. The first letter of the first name
        // is needed, so an empty first name skips both branches.
        if (domain.contains("jaselska") && StringUtil.hasLength(user.firstName())){
            if (!user.isEmployee()) {
                //-prvni pismeno jmena + prijmeni + ciselko + studentska domena
                email =  StringUtil.flatString(user.firstName().charAt(0) + user.lastName() + "0@student." ).toLowerCase();
            }
            if (user.isEmployee()) {
                //-prvni pismeno jmena + prijmeni + domena
                email =  StringUtil.flatString(user.firstName().charAt(0) + user.lastName() + "@" ).toLowerCase();
            }
        }


        // When the domain does not contain "jaselska", the first name is empty (no first letter),
        // or the user is neither a student nor a teacher, the result is the domain alone. The
        // caller sets it only if it passes the email address check.
        email = email + domain;
        return email;
    }
}
