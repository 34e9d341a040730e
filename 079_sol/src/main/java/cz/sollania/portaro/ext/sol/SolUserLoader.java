/*
 * Builds the edit commands that bring the database's persons in line with one department's SOL
 * user list. getForeignUsersFromServer loads the SOL users and the department's database persons.
 * It pairs each person with at most one SOL user through the comparator, then adds every SOL user
 * that no person claimed. Each pairing becomes one command: an unclaimed SOL user becomes a new
 * person, a paired one overwrites its person with SOL data, and a person left without a SOL user
 * gets its registration expired. Per-department settings choose the reader categories and whether
 * persons without a SOL id take part.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.sol.datatypes.NormalizedSolUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.SyncItem;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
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

@RequiredArgsConstructor
@Slf4j
public class SolUserLoader implements ForeignSystemUserLoader {
    /**
     * Both category providers give reader category ids, which readerCategoryLoader resolves when a
     * student or teacher category is assigned to a new or edited person.
     */
    @NonNull private final ContextualProvider<Department, String> solStudentReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, String> solTeacherReaderCategoryProvider;
    /**
     * When false for the department, only persons with a SOL id are loaded, so persons without one
     * are neither matched by name nor expired.
     */
    @NonNull private final ContextualProvider<Department, Boolean> synchronizationByFirstAndSecondNameEnabledProvider;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;
    /**
     * Supplies the department's SOL users; the comparator below decides which of them count as
     * equal to a database person and which is best.
     */
    @NonNull private final ContextualProvider<Department, List<NormalizedSolUser>> normalizedSolUserLoader;
    @NonNull private final SyncedUsersComparatorFunction<Department, NormalizedSolUser> syncedUsersCompareFunction;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;

    /**
     * Codes looked for in a SOL user's person type list; a user may carry several, and the mapping
     * below decides which category wins.
     */
    private static final String PERSON_TYPE_STUDENT = "S";
    private static final String PERSON_TYPE_TEACHER = "U";
    private static final String PERSON_TYPE_OTHER = "O";

    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        List<NormalizedSolUser> externalUsers = normalizedSolUserLoader.getOn(currentDepartment);
        Set<Person> dbUsers = getAllInvolvedDbUsers(currentDepartment);
        // a SOL user whose SOL id a database user has is that user's, matched to no other by name
        Set<String> dbSolIds = dbUsers.stream().map(Person::getSolId).filter(Objects::nonNull).collect(Collectors.toSet());
        // Each person is offered its own SOL user plus every SOL user no person claims by id.
        // Example: person A has SOL id 1, person B none, SOL users are 1 and 2; A may match 1 or
        // 2, B only 2.
        List<SyncItem<NormalizedSolUser>> bothAndDbOnlyUsers = ListUtil.convert(dbUsers, dbUser -> tryToConnectWithExternalUser(dbUser, ListUtil.filter(externalUsers, solUser -> solUser.getId().equals(dbUser.getSolId()) || !dbSolIds.contains(solUser.getId())), currentDepartment));
        // Keeps only SOL users that no database user is connected to; addNewSolUser returns null for
        // connected ones, so nonNull filtering drops them here.
        List<SyncItem<NormalizedSolUser>> newExternalUsers = externalUsers.stream().map(solUser -> addNewSolUser(solUser, bothAndDbOnlyUsers)).filter(Objects::nonNull).toList();
        List<SyncItem<NormalizedSolUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);
        // Every item, new, paired or database-only, becomes a user-only edit command through
        // mapUserToPersonEditationRequest.
        return ListUtil.convert(allUsers, syncItem -> UserRecordEditationCommand.ofUserEditationOnly(mapUserToPersonEditationRequest(syncItem, currentDepartment)));
    }

    private Set<Person> getAllInvolvedDbUsers(Department currentDepartment) {
        // Loads every page of users from the department and all its subdepartments, not just the
        // department itself.
        List<User> allExistingUsers = userSearchLoader.getContent(RangePaging.forAll(), params -> {
            params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment));
            if (!synchronizationByFirstAndSecondNameEnabledProvider.getOn(currentDepartment)) {
                params.set(UserConstants.SearchParams.NOT_NULL_SOL_ID, true);
            }
        });
        // The persons are collected into an unmodifiable set, so equal persons returned twice are
        // offered for matching once.
        return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toUnmodifiableSet());
    }

    public SyncItem<NormalizedSolUser> tryToConnectWithExternalUser(Person existingDbUser, List<NormalizedSolUser> externalUsers, Department currentDepartment) {
        // Candidates must first pass areEqual; getBestMatch then picks among them, and with no
        // candidate the item carries only the database person.
        List<NormalizedSolUser> solUsers = ListUtil.filter(externalUsers, externalUser -> syncedUsersCompareFunction.areEqual(externalUser, existingDbUser, currentDepartment));
        Optional<NormalizedSolUser> solUserOpt = syncedUsersCompareFunction.getBestMatch(solUsers, existingDbUser, currentDepartment);
        return SyncItem.ofMaybeWithoutExternal(existingDbUser, solUserOpt);
    }

    public SyncItem<NormalizedSolUser> addNewSolUser(NormalizedSolUser solUser, List<SyncItem<NormalizedSolUser>> connectedDbUsers) {
        // a database user only named as him is connected to his own SOL user, not to him
        boolean userIsNotFound = connectedDbUsers.stream().noneMatch(dbUser -> dbUser.getExternal().equals(Optional.of(solUser)));
        if (userIsNotFound) {
            return SyncItem.ofWithoutDbUser(solUser);
        } else {
            return null;
        }
    }

    private PersonEditationCommand mapUserToPersonEditationRequest(SyncItem<NormalizedSolUser> userSync, Department currentDepartment) {
        // The item's two sides choose the mapping: only SOL is a new person, both is an edit, only
        // database is an inactivation.
        if (userSync.getDatabased().isEmpty() && userSync.getExternal().isPresent()) {
            return mapNewUserToPersonEditationRequest(userSync.getExternal().get(), currentDepartment);
        } else if (userSync.getDatabased().isPresent() && userSync.getExternal().isPresent()) {
            return mapEditedUserToPersonEditationRequest(userSync.getExternal().get(), userSync.getDatabased().get(), currentDepartment);
        } else if (userSync.getDatabased().isPresent()) {
            return mapInactivatedUserToPersonEditationRequest(userSync.getDatabased().get());
        } else {
            // Thrown for an item with neither side, as there is nothing to map it from.
            throw new IllegalStateException();
        }
    }

    private PersonEditationCommand mapEditedUserToPersonEditationRequest(@NonNull NormalizedSolUser solUser, @NonNull Person dbUser, Department currentDepartment) {
        PersonEditationCommand personEditationRequest = mapNewUserToPersonEditationRequest(solUser, currentDepartment);
        // Reusing the new-user mapping and then setting the id makes the command target the
        // existing record, so SOL values replace its fields; fields SOL leaves blank, such as
        // first name or school class, stay unset.
        personEditationRequest.setId(dbUser.getId());
        return personEditationRequest;
    }

    private PersonEditationCommand mapInactivatedUserToPersonEditationRequest(@NonNull Person user) {
        PersonEditationCommand personEditationRequest = new PersonEditationCommand();
        personEditationRequest.setId(user.getId());

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // Expiring registration as of yesterday deactivates a database user with no SOL match
        // without deleting the record; the returned request carries only the id and this reader
        // account, given only to a user who has a (live) reader account.
        readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().minusDays(1)));
        if (!user.getReaderAccounts().isEmpty()) {
            personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));
        }
        return personEditationRequest;
    }

    private PersonEditationCommand mapNewUserToPersonEditationRequest(@NonNull NormalizedSolUser user, Department currentDepartment) {
        PersonEditationCommand personEditationRequest = new PersonEditationCommand();
        personEditationRequest.setSolId(Optional.of(user.getId()));
        // the user belongs to the synchronised department (as the LDAP sync's users do)
        personEditationRequest.setReadableDepartments(Optional.of(SimpleEditableList.of(currentDepartment, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));
        // A blank first name leaves the field unset, whereas the last name is always set, whatever
        // SOL gives.
        if (StringUtil.hasTrimmedLength(user.getFirstName())) {
            personEditationRequest.setFirstName(Optional.of(user.getFirstName()));
        }
        personEditationRequest.setLastName(Optional.of(user.getLastName()));

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        if (ListUtil.hasLength(user.getPersonType())) {
            // The type list is checked by membership, so a user typed both U and S reaches both
            // branches.
            if (user.getPersonType().contains(PERSON_TYPE_TEACHER) || user.getPersonType().contains(PERSON_TYPE_OTHER)) {
                ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(solTeacherReaderCategoryProvider.getOn(currentDepartment));
                readerAccount.setReaderCategory(Optional.of(teacherReaderCategory));
            }

            // Runs after the teacher branch, so for a user typed U and S the student category
            // overwrites the teacher one. With no person types, no category is set.
            if (user.getPersonType().contains(PERSON_TYPE_STUDENT)) {
                if (StringUtil.hasTrimmedLength(user.getSchoolClass())) {
                    personEditationRequest.setSchoolClass(Optional.of(user.getSchoolClass()));
                }
                ReaderCategory studentReaderCategory = readerCategoryLoader.getById(solStudentReaderCategoryProvider.getOn(currentDepartment));
                readerAccount.setReaderCategory(Optional.of(studentReaderCategory));
            }
        }
        // New and edited persons get a registration running seven days from today, in contrast to
        // the yesterday date given to inactivated persons.
        readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().plusDays(7)));
        personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));

        // An invalid or missing email leaves the emails unset; values are tagged EXTERNAL_SOL so
        // the list mode can tell them from entries of other sources.
        if (StringUtil.isValidEmailAddress(user.getEmail())) {
            personEditationRequest.setEmails(Optional.of(SourcedEditableList.ofSingleSource(new UserEmailEditationRequest(user.getEmail(), SourceOfData.EXTERNAL_SOL), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }
        if (StringUtil.hasTrimmedLength(user.getPhone())) {
            // The phone number is passed through the validator's result rather than stored as raw
            // text.
            personEditationRequest.setPhoneNumbers(Optional.of(SourcedEditableList.ofSingleSource(PhoneNumberEditationRequest.createByValidatorResult(phoneNumberValidator, user.getPhone(), SourceOfData.EXTERNAL_SOL), SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
        }

        getUserAddress(user).ifPresent(address -> personEditationRequest.setAddresses(Optional.of(SourcedEditableList.ofSingleSource(address, SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE))));

        // A missing birth date becomes an empty Optional, unlike the unset first name above.
        personEditationRequest.setBirthDate(Optional.ofNullable(user.getBirthDate()));

        return personEditationRequest;
    }

    private Optional<UserAddressEditationRequest> getUserAddress(NormalizedSolUser user) {
        String city = StringUtil.notEmptyString(user.getCity());
        String postalCode = StringUtil.notEmptyString(user.getPostalCode());
        // Street and numbers are joined skipping blanks: street Main, house 12, orientation 3
        // gives Main 12/3; with no street and only house 12 it gives 12.
        String personAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(" ", user.getStreet(),
                StringUtil.joinSkippingBlanksAndNulls("/", user.getHouseNumber(), user.getOrientationHouseNumber())));
        // No address is sent when city, postal code and street line are all empty, so an empty SOL
        // address changes nothing.
        if  (city == null && postalCode == null && personAddress == null) {
            return Optional.empty();
        } else {
            // The country is always CZE and the source EXTERNAL_SOL, whatever the SOL data holds.
            return Optional.of(new UserAddressEditationRequest(true, true, SourceOfData.EXTERNAL_SOL, personAddress, city, Country.CZE, postalCode));
        }
    }
}
