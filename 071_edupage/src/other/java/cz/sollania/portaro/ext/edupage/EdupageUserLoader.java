/*
 * Turns one department's Edupage users into PersonEditationRequest objects and sets the id of a
 * matching stored person where one exists. getForeignUsersFromServer loads the normalized data and
 * fetches stored persons once for the whole batch. Each user is then mapped to a request and
 * matched in memory against that set. Matching uses the Edupage id and, when the department's
 * deduplication flag is on, the Bakalari id compared against the Edupage SIS id. Reader categories
 * come from department-configured category ids, and the registration expiry is set to seven days
 * after the run.
 */
package cz.sollania.portaro.ext.edupage;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageClass;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageStudent;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageTeacher;
import cz.sollania.portaro.ext.edupage.datatypes.EdupageUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.property.JavatypedDatatypedProperty;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.ContactSource;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class EdupageUserLoader implements ForeignSystemUserLoader {

    /**
     * Gives the reader category id for the department, which readerCategoryLoader resolves to a
     * ReaderCategory when a student is mapped.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> edupageStudentReaderCategoryProvider;

    @NonNull
    private final ContextualProvider<Department, @NonNull String> edupageTeacherReaderCategoryProvider;

    /**
     * The department flag is read in three places: when loading stored persons, when mapping the
     * Bakalari id, and when matching, so all three follow the same setting.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> edupageDeduplicationByBakalariIdEnabledProvider;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;

    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @NonNull
    private final ContextualProvider<Department, NormalizedEdupageData> normalizedEdupageDataLoader;

    /**
     * Returns one request per Edupage user, and a request's id is set only when exactly one stored
     * person matches it.
     */
    public List<PersonEditationRequest> getForeignUsersFromServer(Department currentDepartment) {
        var data = normalizedEdupageDataLoader.getOn(currentDepartment);

        // Loading stored persons once here, rather than once per user, keeps the number of
        // searches tied to the chunk size instead of to the number of users.
        final Set<Person> existingDbUsers = getExistingForeignUsers(data.users(), currentDepartment);

        return data.users().stream()
                .map(edupageUser -> mapUserToEditationRequest(edupageUser, data.classes(), currentDepartment))
                .peek(personEditationRequest ->
                        getExistingUserId(existingDbUsers, personEditationRequest, currentDepartment)
                                .ifPresent(personEditationRequest::setId))
                .toList();
    }

    /**
     * Ids are collected in a HashSet, so a person who matches by both Edupage and Bakalari id
     * counts once before the count reaches the check.
     */
    private Optional<Integer> getExistingUserId(Set<Person> existingDbUsers, PersonEditationRequest personEditationRequest, Department currentDepartment) {
        var existingUserIds = new HashSet<Integer>();
        for (Person existingDbUser : existingDbUsers) {
            if (Objects.equals(existingDbUser.getEdupageId(),
                    Optional.ofNullable(personEditationRequest.getEdupageId()).flatMap(Function.identity()).orElse(null))) {
                existingUserIds.add(existingDbUser.getId());
            } else if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(currentDepartment)) {
                if (Objects.equals(existingDbUser.getBakalari(),
                        Optional.ofNullable(personEditationRequest.getBakalariId()).flatMap(Function.identity()).orElse(null))) {
                    existingUserIds.add(existingDbUser.getId());
                }
            }
        }
        MoreThanOneItemFoundException.check(existingUserIds.size(), Person.class, "Person's Edupage Id: " + personEditationRequest.getEdupageId());
        // An empty set yields Optional.empty, so the request keeps no id.
        return existingUserIds.stream().findFirst();
    }

    private PersonEditationRequest mapUserToEditationRequest(EdupageUser user, @NonNull List<EdupageClass> classes, Department currentDepartment) {
        var personEditationRequest = new PersonEditationRequest();
        // The result of notBlankTrimmedString is wrapped with ofNullable, so a null result becomes
        // an empty Optional rather than a null field.
        personEditationRequest.setFirstName(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getFirstName())));
        personEditationRequest.setLastName(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getLastName())));
        personEditationRequest.setEdupageId(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getId())));
        // With the flag off, bakalariId is never set here, and the Bakalari branch of the matching
        // is skipped as well.
        if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(currentDepartment)) {
            personEditationRequest.setBakalariId(Optional.ofNullable(StringUtil.notBlankTrimmedString(user.getSisId())));
        }

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();

        // The category is loaded by id on every mapped user, because the provider returns only the
        // id string.
        if (user instanceof EdupageTeacher) {
            ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(edupageTeacherReaderCategoryProvider.getOn(currentDepartment));
            readerAccount.setReaderCategory(Optional.of(teacherReaderCategory));
        }
        if (user instanceof EdupageStudent) {
            ReaderCategory studentReaderCategory = readerCategoryLoader.getById(edupageStudentReaderCategoryProvider.getOn(currentDepartment));
            readerAccount.setReaderCategory(Optional.of(studentReaderCategory));

            // Every class whose id equals the student's class id overwrites schoolClass, so with
            // several matches the last one wins and with none the field stays unset; for example,
            // class id "C1" matching one class named "3.A" gives Optional.of("3.A").
            classes.stream()
                    .filter(edupageClass -> ((EdupageStudent) user).getClassId().equals(edupageClass.getId()))
                    .map(EdupageClass::getName)
                    .map(Optional::of)
                    .forEach(personEditationRequest::setSchoolClass);
        }

        // The date is recomputed on each run from the current date, so a user mapped on one day
        // gets an expiry exactly seven days later.
        readerAccount.setRegistrationExpirationDate(Optional.of(LocalDate.now().plusDays(7)));
        personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));

        // Emails are set only for an address that passes the check, and they are tagged
        // EXTERNAL_EDUPAGE as their source.
        if (StringUtil.isValidEmailAddress(user.getEmail())) {
            personEditationRequest.setEmails(Optional.of(List.of(
                    new UserEmailEditationRequest(user.getEmail(), ContactSource.EXTERNAL_EDUPAGE)
            )));
        }

        return personEditationRequest;
    }

    /**
     * The results of the Edupage-id search and, if the flag is on, the Bakalari-id search are
     * unioned, cast to Person and collected into a set that getExistingUserId scans.
     */
    private Set<Person> getExistingForeignUsers(List<? extends EdupageUser> allUsersFromServer, Department currentDepartment) {

        List<String> foreignSystemIds = ListUtil.getListOfIds(allUsersFromServer);
        List<User> dbListByEdupageId = getExternalUsersFromDBBySearchParam(foreignSystemIds, currentDepartment, UserConstants.SearchParams.EDUPAGE_ID);

        if (edupageDeduplicationByBakalariIdEnabledProvider.getOn(currentDepartment)) {
            // These SIS ids are the values searched under the BAKALARI parameter, mirroring the
            // comparison in getExistingUserId.
            List<String> foreignSystemSisIds = ListUtil.convert(allUsersFromServer, EdupageUser::getSisId);
            List<User> dbListByBakalariId = getExternalUsersFromDBBySearchParam(foreignSystemSisIds, currentDepartment, UserConstants.SearchParams.BAKALARI);

            List<? extends User> allExistingUsers = ListUtil.union(dbListByEdupageId, dbListByBakalariId);

            return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toSet());
        } else {
            return ListUtil.castItems(dbListByEdupageId, Person.class).collect(Collectors.toSet());
        }
    }

    private List<User> getExternalUsersFromDBBySearchParam(List<String> foreignSystemIds, Department currentDepartment, JavatypedDatatypedProperty<List<String>> searchParam) {
        // Ids are searched 500 at a time, so 1,200 ids make three searches of 500, 500 and 200.
        // Each search covers the department and all its subdepartments, and Range.forAll applies
        // no paging.
        return DataUtils.loadInChunksWithoutPostSorting(foreignSystemIds, 500, foreignSystemIdsChunk ->
                userSearchLoader.getContent(Range.forAll(),
                        StaticParamsModifier.of(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment),
                                searchParam, foreignSystemIdsChunk)
                ));
    }

}
