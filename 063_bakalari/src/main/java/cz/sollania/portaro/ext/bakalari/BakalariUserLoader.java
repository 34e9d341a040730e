/*
 * Loads staff and student records from the Bakalari server for one department and turns each one
 * not marked deleted into a person editation command. The command carries names, degree, sync id,
 * department, a reader account with a category, and email, address and phone where valid. Before
 * mapping, stored persons are loaded from the department's subtree, in chunks, either by composed
 * sync id or by name. A per-department flag chooses the mode. Each command then takes the id of
 * the one stored person it matches, so that one found person is edited.
 */
package cz.sollania.portaro.ext.bakalari;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariStudent;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariStudentDataResponse;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariTeacher;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariTeachersDataResponse;
import cz.sollania.portaro.ext.bakalari.datatypes.BakalariUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import static cz.sollania.portaro.commons.util.OptionalUtil.isNotNullAndPresent;
import static cz.sollania.portaro.hierarchy.HierarchyLoadScope.SUBTREE;
import static cz.sollania.portaro.search.StaticParamsModifier.of;
import static cz.sollania.portaro.user.contact.SourceOfData.EXTERNAL_BAKALARI;
import static cz.sollania.portaro.user.edit.command.SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE;
import static java.util.stream.Collectors.toSet;

/**
 * Implements the foreign-system user loader for Bakalari; every setting comes from a provider
 * keyed by the department being synchronised.
 */
@Slf4j
@RequiredArgsConstructor
public class BakalariUserLoader implements ForeignSystemUserLoader {

    /**
     * Department-specific part of every sync id, placed between the fixed prefix and the Bakalari
     * user id.
     */
    @NonNull private final ContextualProvider<Department, @NonNull String> bakalariCtxPrefixProvider;
    /**
     * Holds the reader category id given to students; it is resolved through readerCategoryLoader
     * for every student mapped.
     */
    @NonNull private final ContextualProvider<Department, @NonNull String> bakalariStudentReaderCategoryProvider;
    @NonNull private final ContextualProvider<Department, @NonNull String> bakalariTeacherReaderCategoryProvider;
    /**
     * When true, stored persons are found and matched by name instead of by sync id.
     */
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> forcedSynchronizationByFullNameProvider;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    /**
     * Expands the department into its whole subtree, so persons stored in descendant departments
     * are found too.
     */
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull private final DynamicDepartmentedBakalariClient dynamicDepartmentedBakalariClient;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;

    /**
     * Fixed first part of every composed sync id; the mapping and the stored-person lookup must
     * use the same value or no match is found.
     */
    private static final String BAKALARI_SYNC_ID_PREFIX = "bakalari";

    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department ctx, @NonNull UserAuthentication currentAuth) {
        // Staff and students are fetched separately and then joined into one list, teachers first,
        // which is processed uniformly through the BakalariUser type.
        final BakalariTeachersDataResponse loadedTeachersData = dynamicDepartmentedBakalariClient.getStaffData(ctx);
        final BakalariStudentDataResponse loadedStudentsData = dynamicDepartmentedBakalariClient.getStudentsData(ctx);
        final List<? extends BakalariUser> allUsersFromServer = ListUtil.union(loadedTeachersData.getTeachers(), loadedStudentsData.getStudents());

        // The same flag drives both the loading of stored persons and the matching of each
        // command, so the two always agree on the mode.
        final boolean forcedSynchronizationByFullName = forcedSynchronizationByFullNameProvider.getOn(ctx);
        final Set<Person> existingDbUsers;
        if (!forcedSynchronizationByFullName)
            existingDbUsers= getExistingForeignUsers(allUsersFromServer, ctx);
        else
            existingDbUsers= getExistingForeignUsersByFullName(allUsersFromServer, ctx);


        // Deleted users are dropped only here, after the lookup; a null deleted flag counts as not
        // deleted. A command without a match keeps no id.
        return allUsersFromServer.stream()
                .filter(bakalariUser -> !Boolean.TRUE.equals(bakalariUser.getDeleted()))
                .map(bakalariUser -> mapExternalUserToEditationCommand(bakalariUser, ctx))
                .peek(personEditationCommand -> getExistingUserId(existingDbUsers, personEditationCommand, forcedSynchronizationByFullName)
                        .ifPresent(personEditationCommand::setId))
                .map(UserRecordEditationCommand::ofUserEditationOnly)
                .toList();
    }

    /**
     * Collects into a set of ids, so one stored person hit twice counts once. Two distinct
     * matches, e.g. two stored persons both named "Doe Jane", give a size of 2, and
     * MoreThanOneItemFoundException.check is called with that count and a message naming the sync
     * id and name.
     */
    private Optional<Integer> getExistingUserId(Set<Person> existingDbUsers, PersonEditationCommand personEditationCommand, boolean forcedSynchronizationByFullName) {
        Set<Integer> existingUserIds = existingDbUsers.stream()
                .filter(existingDbUser -> {
                    if (!forcedSynchronizationByFullName)
                        return existingUserMatcherBySyncId(existingDbUser, personEditationCommand);
                    else
                        return existingUserMatcherByFirstNameAndLastName(existingDbUser, personEditationCommand);
                })
                .map(Person::getId)
                .collect(Collectors.toSet());

        MoreThanOneItemFoundException.check(existingUserIds.size(), Person.class,
                "Person's Bakalari Id: " + personEditationCommand.getSyncId() + ", " +
                        "Name: " + getFullNameFromPersonEditationCommand(personEditationCommand));

        return existingUserIds.stream().findFirst();
    }

    private boolean existingUserMatcherBySyncId(Person existingDbUser, PersonEditationCommand personEditationCommand) {
        // Flattens a null or empty optional sync id to null; equals against null is false, so such
        // a command matches nothing.
        String syncId = Optional.ofNullable(personEditationCommand.getSyncId()).flatMap(Function.identity()).orElse(null);
        return existingDbUser.getSyncId().equals(syncId);
    }

    private boolean existingUserMatcherByFirstNameAndLastName(Person existingDbUser, PersonEditationCommand personEditationCommand) {
        // Builds the stored name as "last first", the same order as the command's name, so "Doe"
        // and "Jane" give "Doe Jane" on both sides.
        String existingName = "%s %s".formatted(existingDbUser.getLastName(), existingDbUser.getFirstName());
        return getFullNameFromPersonEditationCommand(personEditationCommand).equals(existingName);
    }
    private String getFullNameFromPersonEditationCommand(PersonEditationCommand personEditationCommand) {
        // a missing name (a teacher's may be) reads as null, as in the stored person's name it is compared with
        return "%s %s".formatted(personEditationCommand.getLastName().orElse(null), personEditationCommand.getFirstName().orElse(null));
    }


    private PersonEditationCommand mapExternalUserToEditationCommand(BakalariUser user, Department ctx) {
        PersonEditationCommand personEditationCommand = new PersonEditationCommand();

        // a teacher's names may be missing (BakalariTeacher keeps them as may be null)
        personEditationCommand.setFirstName(Optional.ofNullable(user.getFirstName()));
        personEditationCommand.setLastName(Optional.ofNullable(user.getLastName()));
        // The name source is set to Bakalari when at least one of the names came.
        if (isNotNullAndPresent(personEditationCommand.getFirstName()) || isNotNullAndPresent(personEditationCommand.getLastName())) // toto určí, zda SourceOfData.EXTERNAL_BAKALARI může přepsat jeho obsah
            personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_BAKALARI));
        // A blank title becomes an empty optional, and the degree source is only claimed when a
        // title is present.
        personEditationCommand.setPrefixDegree(Optional.ofNullable(StringUtil.notBlankString(user.getTitle())));
        if (isNotNullAndPresent(personEditationCommand.getPrefixDegree()))
            personEditationCommand.setDegreeSource(Optional.of(SourceOfData.EXTERNAL_BAKALARI));
        // Composed from the fixed prefix, the department's prefix and the Bakalari id, the same
        // way getExistingForeignUsers composes the ids it searches for.
        personEditationCommand.setSyncId(Optional.of(SyncUtil.composeSyncId(BAKALARI_SYNC_ID_PREFIX, bakalariCtxPrefixProvider.getOn(ctx), user.getId())));
        // the user belongs to the synchronised department (as the LDAP sync's users do)
        personEditationCommand.setReadableDepartments(Optional.of(SimpleEditableList.of(ctx, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));
        // Exactly one reader account is sent per user; its category depends on the user's concrete
        // type.
        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // The two type checks are independent; a user of neither type gets an account with no
        // category set.
        if (user instanceof BakalariTeacher) {
            ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(bakalariTeacherReaderCategoryProvider.getOn(ctx));
            readerAccount.setReaderCategory(Optional.of(teacherReaderCategory));
        }
        if (user instanceof BakalariStudent) {
            // The school class is set only when the class name has text after trimming.
            if (StringUtil.hasTrimmedLength(user.getClassName()))
                personEditationCommand.setSchoolClass(Optional.ofNullable(user.getClassName()));
            ReaderCategory studentReaderCategory = readerCategoryLoader.getById(bakalariStudentReaderCategoryProvider.getOn(ctx));
            readerAccount.setReaderCategory(Optional.of(studentReaderCategory));
        }
        // Expiration is seven days from the day the sync runs, so each run pushes it forward.
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().plusDays(7)));
        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));
        // A missing or invalid email leaves the emails field unset rather than sending an empty
        // list.
        if (StringUtil.isValidEmailAddress(user.getEmail())) {
            personEditationCommand.setEmails(
                    Optional.of(
                            SourcedEditableList.ofSingleSource(
                                    new UserEmailEditationRequest(user.getEmail(), EXTERNAL_BAKALARI),
                                    OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                            )
                    )
            );
        }
        // The address is attached only when at least one of its parts is present.
        getUserAddress(user)
                .ifPresent(address -> {
                    personEditationCommand.setAddresses(Optional.of(SourcedEditableList.ofSingleSource(address, OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)));
                });
        // The phone must have text and pass the validator; it is then stored in E.164 form.
        if (StringUtil.hasTrimmedLength(user.getPhoneMobile()) && phoneNumberValidator.apply(user.getPhoneMobile())) {
            personEditationCommand.setPhoneNumbers(
                    Optional.of(
                            SourcedEditableList.ofSingleSource(
                                    new PhoneNumberEditationRequest(phoneNumberValidator.toE164(user.getPhoneMobile()), true, EXTERNAL_BAKALARI),
                                    OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                            )
                    )
            );
        }
        return personEditationCommand;
    }

    /**
     * Street and number are joined by a space skipping blanks, e.g. "Main" and "5" give "Main 5",
     * number alone gives "5". If city, postal code and joined street are all empty, no address is
     * produced; the country is always CZE.
     */
    private Optional<UserAddressEditationRequest> getUserAddress(BakalariUser user) {

        String city = StringUtil.notEmptyString(user.getAddressCity());
        String postalCode = StringUtil.notEmptyString(user.getAddressPostalCode());
        String personAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(" ", user.getAddressStreet(), user.getAddressNumber()));

        if (city == null && postalCode == null && personAddress == null)
            return Optional.empty();

        return Optional.of(new UserAddressEditationRequest(true, true, EXTERNAL_BAKALARI, personAddress, city, Country.CZE, postalCode));
    }

    private Set<Person> getExistingForeignUsers(List<? extends BakalariUser> allUsersFromServer, Department ctx) {
        // Collects the Bakalari ids of all users, deleted ones included, and turns them into full
        // sync ids for the search.
        final List<String> foreignSystemIds = ListUtil.getListOfIds(allUsersFromServer);
        final List<User> dbListBySyncId = getExternalUsersFromDbBySearchParam(SyncUtil.composeSyncIds(BAKALARI_SYNC_ID_PREFIX, bakalariCtxPrefixProvider.getOn(ctx), foreignSystemIds), ctx);
        return ListUtil.castItems(dbListBySyncId, Person.class).collect(toSet());
    }
    /**
     * Queries in chunks of 250 sync ids; 600 users, for example, give three searches of 250, 250
     * and 100. Each search is limited to the department and its whole subtree and takes all
     * results.
     */
    private List<User> getExternalUsersFromDbBySearchParam(List<String> foreignSystemIds, Department ctx) {
        return DataUtils.loadInChunksWithoutPostSorting(foreignSystemIds, 250, foreignSystemIdsChunk ->
                userSearchLoader.getContent(
                        RangePaging.forAll(),
                        of(
                                CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, SUBTREE),
                                UserConstants.SearchParams.SYNC_ID, foreignSystemIdsChunk
                        )
                )
        );
    }

    /**
     * Builds a search key per user from the names that came, "last first", with ", title" appended
     * when a title is set. For example "Doe", "Jane", "Ing." gives "Doe Jane, Ing.", and a missing
     * first name gives just "Doe".
     */
    private Set<Person> getExistingForeignUsersByFullName(List<? extends BakalariUser> allUsersFromServer, Department ctx) {
        final List<String> comparableFieldValue = allUsersFromServer.stream()
                .map(usr -> {
                    // a teacher's names may be missing: the name is made of those that came, as the stored display name is
                    if (StringUtil.hasLength(usr.getTitle())) {
                        return "%s, %s".formatted(
                                StringUtil.joinSkippingBlanksAndNulls(" ", usr.getLastName(), usr.getFirstName()),
                                usr.getTitle().trim());
                    }
                    else {
                        return StringUtil.joinSkippingBlanksAndNulls(" ", usr.getLastName(), usr.getFirstName());
                    }
                })
                .toList();
        // Name searches run ten keys at a time against the native name within the department
        // subtree. The results are only candidates; the final match compares "last first" per
        // command.
        final List<User> allExistingUsers = DataUtils.loadInChunksWithoutPostSorting(comparableFieldValue, 10,  foreignSystemIdsChunk ->
                userSearchLoader.getContent(
                        RangePaging.forAll(),
                        of(
                                CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, SUBTREE),
                                UserConstants.SearchParams.NATIVE_NAME, foreignSystemIdsChunk
                        )
                )
        );
        // Results are cast to Person and kept as a set, so a person found by several chunks
        // appears once.
        return ListUtil.castItems(allExistingUsers, Person.class).collect(toSet());
    }
}
