/*
 * Turns a department's Edupage teachers and students into person edit commands for the
 * synchronizer, and links each command to an existing person where one matches.
 * getForeignUsersFromServer loads the normalized data once and queries the database once for all
 * users through getExistingForeignUsers. It then builds each command with
 * mapUserToEditationCommand and sets the matched person id from getExistingUserId. Sync ids are
 * built from the "edupage" prefix, the department's context prefix and a category letter plus the
 * Edupage id, and the search and the commands must build them the same way. A user that is neither
 * teacher nor student makes getCategoryPrefix throw.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageClass;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageStudent;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageTeacher;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * All collaborators are final and are passed through the generated constructor in field
 * declaration order.
 */
@AllArgsConstructor
public class EdupageUserLoader implements ForeignSystemUserLoader {

    /**
     * Prefix used for Sync ids saved into Portaro Person. Links the users (=people) with Edupage Teachers or Students
     */
    private static final String EDUPAGE_SYNC_ID_PREFIX = "edupage";

    /**
     * Category prefix of Teachers used in Sync Id saved into Portaro Person
     */
    private static final String EDUPAGE_SYNC_ID_TEACHER_CATEGORY_PREFIX = "u";

    /**
     * Category prefix of Students used in Sync Id saved into Portaro Person
     */
    private static final String EDUPAGE_SYNC_ID_STUDENT_CATEGORY_PREFIX = "s";

    /**
     * Edupage prefix of organization unit, composed into Sync Id after prefix "edupage".
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> edupageCtxPrefixProvider;

    /**
     * ReaderCategoryId used for Students
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> edupageStudentReaderCategoryProvider;

    /**
     * ReaderCategoryId used for Teachers
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> edupageTeacherReaderCategoryProvider;

    /**
     * Per-department switch: when true, SIS ids are copied into Bakalari ids, searched as Bakalari
     * ids, and used as a second key for matching persons.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> edupageDeduplicationByBakalariIdEnabledProvider;

    /**
     * Searches users by a department set plus one id-list parameter, and is called once per chunk
     * of ids.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;

    /**
     * Expands the context department to its whole subtree, so persons assigned to sub-departments
     * are found too.
     */
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;

    /**
     * Supplies the department's users and classes, and is read once per synchronization call.
     */
    @NonNull
    private final ContextualProvider<Department, EdupageData> normalizedEdupageDataLoader;

    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(
            Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // The data is loaded once because its user list is read twice: once for the database
        // lookup and once for mapping.
        EdupageData data = normalizedEdupageDataLoader.getOn(ctx);

        Set<Person> existingDbUsers = getExistingForeignUsers(data.users(), ctx);

        // peek sets the id on each command before it is wrapped; a command with no matching person
        // keeps no id.
        return data.users().stream()
                .map(u -> mapUserToEditationCommand(u, data.classes(), ctx))
                .peek(personEditation ->
                        getExistingUserId(existingDbUsers, personEditation, ctx)
                                .ifPresent(personEditation::setId))
                .map(UserRecordEditationCommand::ofUserEditationOnly)
                .toList();
    }

    /**
     * Finds id of existing person matching by Sync Id or, if enabled, by Bakalari Id
     */
    private Optional<Integer> getExistingUserId(
            Set<Person> existingDbUsers,
            PersonEditationCommand createEditable,
            Department ctx
    ) {
        // Ids are collected in a set, so the same person id found more than once counts as one
        // match.
        Set<Integer> existingUserIds = new HashSet<>();
        // Each existing person is tested against the command; the Bakalari comparison runs only
        // when the sync ids differ.
        for (Person existingDbUser : existingDbUsers) {

            // Match by Sync Id
            if (Objects.equals(
                    existingDbUser.getSyncId(),
                    Optional.ofNullable(createEditable.getSyncId()).flatMap(Function.identity()).orElse(null))
            ) {
                existingUserIds.add(existingDbUser.getId());
            } else {
                // Deduplicate users by Bakalari ID
                if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(ctx)) {

                    // The nested Optional is unwrapped so that an unset or empty Bakalari id
                    // becomes null, and the null check keeps it from matching persons that also
                    // lack one.
                    String bakalariId = Optional.ofNullable(createEditable.getBakalariId()).flatMap(Function.identity()).orElse(null);
                    if (bakalariId != null && Objects.equals(
                            existingDbUser.getBakalari(),
                            bakalariId)
                    ) {
                        existingUserIds.add(existingDbUser.getId());
                    }
                }
            }
        }
        // check receives the number of distinct matched ids, which can exceed one when, for
        // example, one person matches by sync id and another by Bakalari id.
        MoreThanOneItemFoundException.check(
                existingUserIds.size(),
                Person.class,
                "Person's Edupage Id: " + createEditable.getSyncId());
        // With no match this is empty; with exactly one, it is that person's id.
        return existingUserIds.stream().findFirst();
    }

    private PersonEditationCommand mapUserToEditationCommand(
            EdupageUser user,
            @NonNull List<EdupageClass> classes,
            Department ctx) {

        PersonEditationCommand createCommand = new PersonEditationCommand();
        // the user belongs to the synchronised department (as the LDAP sync's users do)
        createCommand.setReadableDepartments(Optional.of(SimpleEditableList.of(ctx, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));

        // Names are trimmed, and blank input becomes an empty Optional; for example "  Jan "
        // becomes "Jan".
        createCommand.setFirstName(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getFirstName())));
        createCommand.setLastName(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getLastName())));

        // Any value is imported => set the source
        if (
            OptionalUtil.isNotNullAndPresent(createCommand.getFirstName()) ||
            OptionalUtil.isNotNullAndPresent(createCommand.getLastName())
        ) {
            // The name source is marked only when at least one name part survived trimming.
            createCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_EDUPAGE));
        }

        // Bakalari Id is taken from Edupage SIS id when deduplication by Bakalari is enabled
        if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(ctx)) {
            // When the switch is off, the Bakalari id stays unset, and getExistingUserId then
            // skips the Bakalari comparison as well.
            createCommand.setBakalariId(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getSisId())));
        }

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();

        // Reader category
        if (user instanceof EdupageTeacher) {
            // The category id is resolved for the department and loaded for every user that is
            // mapped.
            ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(edupageTeacherReaderCategoryProvider.getOn(ctx));
            readerAccount.setReaderCategory(Optional.of(teacherReaderCategory));
        }
        if (user instanceof EdupageStudent) {
            ReaderCategory studentReaderCategory = readerCategoryLoader.getById(edupageStudentReaderCategoryProvider.getOn(ctx));
            readerAccount.setReaderCategory(Optional.of(studentReaderCategory));

            // A student's class name is looked up by class id; with no class id or no matching class
            // the school class stays unset, and with several matches the last one wins.
            classes.stream()
                    .filter(c -> c.getId().equals(((EdupageStudent) user).getClassId()))
                    .map(EdupageClass::getName)
                    .<Optional<@NonNull String>>map(Optional::of)
                    .forEach(createCommand::setSchoolClass);
        }

        // Sync Id
        createCommand.setSyncId(Optional.of(
                SyncUtil.composeSyncId(
                    EDUPAGE_SYNC_ID_PREFIX,
                    edupageCtxPrefixProvider.getOn(ctx),
                    getCategoryPrefix(user) + user.getId())));

        // Expiration date
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(
                LocalDate.now().plusDays(7L)));

        // By this point the sync id has the parts "edupage", the department prefix and the letter
        // plus id (a student with id 42 gives "s42"), which is the same form
        // getExistingForeignUsers searches for. The single account gets an expiration seven days
        // after the run, so each run moves it ahead again.
        createCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

        // E-email address
        if (StringUtil.isValidEmailAddress(user.getEmail())) {
            // A missing or invalid address leaves emails unset. A valid one is sent as one
            // Edupage-sourced entry in overwrite-or-append mode.
            createCommand.setEmails(Optional.of(SourcedEditableList.ofSingleSource(
                    new UserEmailEditationRequest(user.getEmail(), SourceOfData.EXTERNAL_EDUPAGE),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                    )));
        }

        return createCommand;
    }

    /**
     * Builds the category-letter ids the same way mapUserToEditationCommand does (teacher 7 gives
     * "u7") so that the composed sync ids match stored ones.
     */
    private Set<Person> getExistingForeignUsers(List<? extends EdupageUser> allUsersFromServer, Department ctx) {

        List<String> foreignSystemIds = allUsersFromServer.stream()
                .map(u -> getCategoryPrefix(u) + u.getId())
                .toList();

        List<User> dbListByEdupageId = getExternalUsersFromDbBySearchParam(
                SyncUtil.composeSyncIds(EDUPAGE_SYNC_ID_PREFIX, edupageCtxPrefixProvider.getOn(ctx), foreignSystemIds),
                UserConstants.SearchParams.SYNC_ID,
                ctx);

        // If de-duplicate by Bakalari
        if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(ctx)) {

            // SIS ids are searched as Bakalari ids, mirroring the value mapUserToEditationCommand
            // puts into the Bakalari id.
            List<String> foreignSystemSisIds = ListUtil.convert(allUsersFromServer, u -> u.getSisId());

            List<User> dbListByBakalariId = getExternalUsersFromDbBySearchParam(
                    foreignSystemSisIds,
                    UserConstants.SearchParams.BAKALARI,
                    ctx);
            // Persons found by either key are combined. The resulting set is what
            // getExistingUserId scans for every command.
            List<? extends User> allExistingUsers = ListUtil.union(dbListByEdupageId, dbListByBakalariId);
            return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toSet());

        } else {
            return ListUtil.castItems(dbListByEdupageId, Person.class).collect(Collectors.toSet());
        }
    }

    /**
     * Searches only within the context department and its descendants. Ids are split into chunks
     * of 250, so 600 ids run three searches (250, 250, 100), and the results are concatenated
     * without re-sorting.
     */
    private List<User> getExternalUsersFromDbBySearchParam(
            List<String> foreignSystemIds,
            JavatypedDatatypedProperty<List<String>> foreignSystemIdSearchParam,
            Department ctx) {

        return DataUtils.loadInChunksWithoutPostSorting(
                foreignSystemIds,
                // ids are searched in chunks of 250
                250,
                currentFeedParamsChunk -> userSearchLoader.getContent(
                        RangePaging.forAll(),
                        StaticParamsModifier.of(
                                CoreSearchParams.DEPARTMENT,
                                contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE),
                                foreignSystemIdSearchParam,
                                currentFeedParamsChunk)));
    }

    /**
     * The letter keeps teacher and student ids apart when Edupage gives both the same number:
     * teacher 5 gives "u5" and student 5 gives "s5".
     */
    private String getCategoryPrefix(EdupageUser user) {
        if (user instanceof EdupageTeacher) {
            return EDUPAGE_SYNC_ID_TEACHER_CATEGORY_PREFIX;
        } else if (user instanceof EdupageStudent) {
            return EDUPAGE_SYNC_ID_STUDENT_CATEGORY_PREFIX;
        }

        // Reached for any other user subtype. Both the database lookup and the mapping go through
        // here, so such a user aborts the whole run.
        throw new IllegalStateException("User %s %s doesn't have Edupage user subcategory"
                .formatted(user.getUserName(), user.getId()));
    }
}
