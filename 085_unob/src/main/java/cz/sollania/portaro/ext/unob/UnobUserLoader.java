/*
 * Synchronises a department's users with the user list returned by the external UNOB client and
 * turns each pairing into a person edit command. getForeignUsersFromServer fetches and normalises
 * the external users and loads the local users under the department subtree whose sync id has the
 * "unob" prefix. Each local user is paired with its best external match, and external users that
 * match no local user are added as new. mapUserToPersonEditationCommand turns every pair into a
 * create, update or inactivate command and saves an event holding the compared data. The same
 * comparator function decides both the pairing and the "not found" test.
 */
package cz.sollania.portaro.ext.unob;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.sync.SyncItem;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.ext.unob.datatypes.EventUserLog;
import cz.sollania.portaro.ext.unob.datatypes.NormalizedUnobUser;
import cz.sollania.portaro.ext.unob.datatypes.UnobUsersDataResponse;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.id.UuidGenerator;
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
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNullOptional;
import static cz.sollania.portaro.commons.util.StringUtil.joinSkippingBlanksAndNulls;
import static cz.sollania.portaro.commons.util.StringUtil.notEmptyString;
import static cz.sollania.portaro.commons.util.StringUtil.requireNotBlank;
import static cz.sollania.portaro.commons.util.StringUtil.requireNullableNotBlank;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class UnobUserLoader implements ForeignSystemUserLoader {

    /**
     * Queried once per sync for every local user in the department subtree whose sync id starts
     * with "unob".
     */
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * Resolves the reader category id that comes from the external user into a ReaderCategory
     * entity.
     */
    @NonNull ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull DynamicDepartmentedUnobClient dynamicDepartmentedUnisClient;
    /**
     * Decides which external and local users count as the same person, and picks one when several
     * candidates match.
     */
    @NonNull SyncedUsersComparatorFunction<Department, NormalizedUnobUser> syncedUsersCompareFunction;
    /**
     * Receives exactly one event for each sync item while the commands are being built.
     */
    @NonNull Eventer eventer;
    /**
     * Events are attributed to the authentication from this holder, not to the currentAuth
     * argument of getForeignUsersFromServer.
     */
    @NonNull AuthenticationHolder authenticationHolder;
    /**
     * Checks every external phone number before it becomes a phone number request.
     */
    @NonNull PhoneNumberValidator phoneNumberValidator;

    /**
     * Returns one command per sync item. Items for local users (matched or not) come first, in the
     * set's iteration order, followed by new external users in the client's order. No command is
     * applied here; the caller receives them as a list.
     */
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department ctx, @NonNull UserAuthentication currentAuth) {
        // A fresh identifier for each call, passed to the client together with the department.
        String queryId = UuidGenerator.forIdentifierString();

        UnobUsersDataResponse allExternalUsers = dynamicDepartmentedUnisClient.getUsersData(ctx, queryId);
        List<NormalizedUnobUser> allExternalNormalizedUsers = allExternalUsers.unobUsers()
                .stream()
                .map(NormalizedUnobUser::mapNewUser)
                .toList();

        // The set is the basis both for pairing and for the "new user" test below, so both steps
        // see the same snapshot of local users.
        Set<Person> allExistingDbUsers = getAllExistingForeignUsers(ctx);

        // Every local user yields exactly one item, with or without an external partner; those
        // left without a partner later become inactivation commands.
        List<SyncItem<Person, NormalizedUnobUser>> bothAndDbOnlyUsers =
                ListUtil.convert(allExistingDbUsers,
                        existingDbUser -> tryToConnectWithExternalUser(existingDbUser, allExternalNormalizedUsers, ctx)
                );

        // addNewUnobUser returns null for external users that equal some local user, and those
        // nulls are filtered out here.
        List<SyncItem<Person, NormalizedUnobUser>> newExternalUsers = allExternalNormalizedUsers.stream()
                .map(unobUser -> addNewUnobUser(unobUser, allExistingDbUsers, ctx))
                .filter(Objects::nonNull)
                .toList();

        List<SyncItem<Person, NormalizedUnobUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);

        // Mapping also saves the events, so they are written while the list is built, before the
        // caller applies any command.
        return ListUtil.convert(allUsers, userSync -> UserRecordEditationCommand.ofUserEditationOnly(mapUserToPersonEditationCommand(userSync, ctx)));
    }

    /**
     * Searches without paging limits, restricted to the given department together with its whole
     * subtree and to the "unob" sync id prefix. Collecting into a set merges users that are equal
     * to each other.
     */
    private Set<Person> getAllExistingForeignUsers(Department ctx) {
        List<User> allExistingUsers = userSearchLoader.getContent(
                RangePaging.forAll(),
                StaticParamsModifier.of(
                        CoreSearchParams.DEPARTMENT,
                        contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE),
                        UserConstants.SearchParams.SYNC_ID_PREFIX,
                        "unob"
                )
        );
        return (Set<Person>) ListUtil.castItems(allExistingUsers, Person.class)
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Works in two steps: keeps the external users that areEqual reports as the same person, then
     * asks getBestMatch to choose one of them. If no candidate is found or none is chosen, the
     * item holds only the local user. For example, if two external records both equal one local
     * user, getBestMatch alone decides which of the two is paired.
     */
    public SyncItem<Person, NormalizedUnobUser> tryToConnectWithExternalUser(
            Person existingDbUser,
            List<NormalizedUnobUser> externalUsers,
            Department currentDepartment
    ) {
        List<NormalizedUnobUser> unobUsers = ListUtil.filter(
                externalUsers,
                externalUser -> syncedUsersCompareFunction.areEqual(externalUser, existingDbUser, currentDepartment)
        );
        Optional<NormalizedUnobUser> unobUserOpt = syncedUsersCompareFunction.getBestMatch(
                unobUsers,
                existingDbUser,
                currentDepartment
        );
        return SyncItem.ofOptionalExternal(existingDbUser, unobUserOpt);
    }


    /**
     * Returns null as soon as any local user is equal to this external user, even if that user was
     * paired with a different external record. The null is filtered out by the caller.
     */
    public SyncItem<Person, NormalizedUnobUser> addNewUnobUser(
            NormalizedUnobUser unobUser,
            Set<Person> existingDbUsers,
            Department currentDepartment
    ) {
        boolean userIsNotFound = existingDbUsers.stream()
                .noneMatch(dbUser -> syncedUsersCompareFunction.areEqual(unobUser, dbUser, currentDepartment));
        if (userIsNotFound) {
            return SyncItem.ofWithoutInternal(unobUser);
        }
        return null;
    }

    /**
     * Chooses the case from which sides are present: external only means add, both means update,
     * and local only means inactivate. Each branch saves its event ("unob-sync-user-add",
     * "-update" or "-inactivate") before building the command.
     */
    private PersonEditationCommand mapUserToPersonEditationCommand(SyncItem<Person, NormalizedUnobUser> userSync, Department currentDepartment) {
        if (userSync.internal().isEmpty() && userSync.external().isPresent()) {
            EventUserLog userLogApi = new EventUserLog(
                    userSync.external().get().id(),
                    userSync.external().get().firstName(),
                    userSync.external().get().lastName(),
                    userSync.external().get().studyType(),
                    userSync.external().get().jobTitle(),
                    userSync.external().get().universityEmail()
            );
            // The event payload is keyed "apiUser" for external data and "dbUser" for local data,
            // so consumers can tell the two sides apart.
            Map<String, EventUserLog> eventData = Map.of("apiUser", userLogApi);
            eventer.save("unob-sync-user-add", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
            return mapNewUserToPersonEditationCommand(userSync.external().get(), currentDepartment);
        }
        if (userSync.internal().isPresent() && userSync.external().isPresent()) {
            EventUserLog userLogApi = new EventUserLog(
                    userSync.external().get().id(),
                    userSync.external().get().firstName(),
                    userSync.external().get().lastName(),
                    userSync.external().get().studyType(),
                    userSync.external().get().jobTitle(),
                    userSync.external().get().universityEmail()
            );
            // The local side is logged in the same record shape: its id as a string, education
            // level in place of study type, job in place of job title, and the string form of the
            // whole email collection in place of the university email.
            EventUserLog userLogDb = new EventUserLog(
                    userSync.internal().get().getId().toString(),
                    userSync.internal().get().getFirstName(),
                    userSync.internal().get().getLastName(),
                    userSync.internal().get().getEducationLevel(),
                    userSync.internal().get().getJob(),
                    userSync.internal().get().getEmails().toString()
            );
            Map<String, EventUserLog> eventData = Map.of("dbUser", userLogDb, "apiUser", userLogApi);
            eventer.save("unob-sync-user-update", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
            return mapEditedUserToPersonEditationCommand(userSync.external().get(), userSync.internal().get(), currentDepartment);
        }
        if (userSync.internal().isPresent()) {
            EventUserLog userLogDb = new EventUserLog(
                    userSync.internal().get().getId().toString(),
                    userSync.internal().get().getFirstName(),
                    userSync.internal().get().getLastName(),
                    userSync.internal().get().getEducationLevel(),
                    userSync.internal().get().getJob(),
                    userSync.internal().get().getEmails().toString()
            );
            Map<String, EventUserLog> eventData = Map.of("dbUser", userLogDb);
            eventer.save("unob-sync-user-inactivate", authenticationHolder.getCurrentAuth(), currentDepartment, eventData);
            return mapInactivatedUserToPersonEditationCommand(userSync.internal().get());
        }
        // Reached only when a sync item has neither side.
        throw new IllegalStateException();
    }

    /**
     * An update rebuilds the full command the same way a new user's is built and only adds the
     * local id. The id is what makes it target the existing record, so updated users receive
     * exactly the fields that new users receive.
     */
    private PersonEditationCommand mapEditedUserToPersonEditationCommand(
            @NonNull NormalizedUnobUser unobUser,
            @NonNull Person dbUser,
            @NonNull Department ctx
    ) {
        PersonEditationCommand personEditationCommand = mapNewUserToPersonEditationCommand(unobUser, ctx);

        personEditationCommand.setId(dbUser.getId());

        return personEditationCommand;
    }

    private PersonEditationCommand mapInactivatedUserToPersonEditationCommand(@NonNull Person user) {
        // Only the id and, at most, one reader account request are set; all other fields keep
        // whatever the constructor gives them.
        PersonEditationCommand personEditationCommand = new PersonEditationCommand();

        personEditationCommand.setId(user.getId());

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // Expires the registration (sets it to yesterday) only when the user has exactly one
        // reader account that is not already expired. In every other case an empty reader account
        // command is sent, and it sets no expiration. A user with no (live) reader account is given none.
        if (user.getReaderAccounts().size() == 1 && !user.getReaderAccounts().getFirst().isRegistrationExpired()) {
            readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().minusDays(1)));
        }
        if (!user.getReaderAccounts().isEmpty()) {
            personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));
        }

        return personEditationCommand;
    }

    /**
     * Builds the complete command from the normalised external user, including sync id,
     * department, names, degrees, study, reader account, contacts, addresses and birth date. It is
     * shared by the add and update paths.
     */
    private PersonEditationCommand mapNewUserToPersonEditationCommand(@NonNull NormalizedUnobUser user, @NonNull Department ctx) {
        PersonEditationCommand personEditationCommand = new PersonEditationCommand();

        personEditationCommand.setSyncId(Optional.of(user.id()));
        // the user belongs to the synchronised department (as the other synchronisers' users do)
        personEditationCommand.setReadableDepartments(Optional.of(SimpleEditableList.of(ctx, DepartmentEditationMode.MERGE_DUPLICATES_OR_APPEND)));

        // The first name is set only when it has a non-blank trimmed length. The last name is set
        // unconditionally and goes through requireNotBlank.
        if (StringUtil.hasTrimmedLength(user.firstName())) {
            personEditationCommand.setFirstName(Optional.of(requireNotBlank(user.firstName())));
        }

        personEditationCommand.setLastName(Optional.of(requireNotBlank(user.lastName())));

        // The name source is marked as EXTERNAL_UNOB whenever at least one of the two names was
        // set.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getFirstName()) ||
                OptionalUtil.isNotNullAndPresent(personEditationCommand.getLastName())) {
            personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_UNOB));
        }

        // A null degree becomes Optional.empty rather than being left unset.
        personEditationCommand.setPrefixDegree(Optional.ofNullable(
                StringUtil.requireNullableNotBlank(user.degreeBefore())
        ));
        personEditationCommand.setSuffixDegree(Optional.ofNullable(
                StringUtil.requireNullableNotBlank(user.degreeAfter())
        ));

        // The degree source is marked only when at least one degree is present.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getPrefixDegree()) ||
                OptionalUtil.isNotNullAndPresent(personEditationCommand.getSuffixDegree())) {
            personEditationCommand.setDegreeSource(Optional.of(SourceOfData.EXTERNAL_UNOB));
        }

        // Study type and job title are passed through the same nullable not-blank check; a null
        // value becomes Optional.empty.
        personEditationCommand.setEducationLevel(Optional.ofNullable(
                requireNullableNotBlank(user.studyType())
        ));
        personEditationCommand.setJobName(Optional.ofNullable(
                requireNullableNotBlank(user.jobTitle())
        ));

        ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
        // The category is looked up only when the external user carries one. Without it, the
        // request carries no category.
        if (user.readerCategory() != null) {
            ReaderCategory readerCategory = readerCategoryLoader.getById(requireNotBlank(user.readerCategory()));
            readerAccount.setReaderCategory(Optional.of(readerCategory));
        }
        // Expiration is today plus seven days; a run on day D writes D+7. Because updates reuse
        // this mapping, every sync of a matched user moves the date again.
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().plusDays(7)));
        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

        personEditationCommand.setEmails(Optional.of(getEmailCommands(user)));

        personEditationCommand.setPhoneNumbers(Optional.of(getPhoneNumberCommands(user)));

        personEditationCommand.setAddresses(Optional.of(getUserAddressCommands(user)));

        // The life date source is marked only when a birth date was given.
        personEditationCommand.setBirthDate(Optional.ofNullable(user.birthDate()));
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getBirthDate())) {
            personEditationCommand.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_UNOB));
        }

        return personEditationCommand;
    }

    @NonNull
    private SourcedEditableList<UserEmailEditationRequest> getEmailCommands(@NonNull NormalizedUnobUser user) {
        List<UserEmailEditationRequest> emails = new ArrayList<>(2);
        if (user.personalEmail() != null) {
            emails.add(
                    UserEmailEditationRequest.createValidated(user.personalEmail(), SourceOfData.EXTERNAL_UNOB)
            );
        }
        if (user.universityEmail() != null) {
            emails.add(
                    UserEmailEditationRequest.createValidated(user.universityEmail(), SourceOfData.EXTERNAL_UNOB)
            );
        }
        return SourcedEditableList.of(
                emails,
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_UNOB
        );
    }

    @NonNull
    private SourcedEditableList<PhoneNumberEditationRequest> getPhoneNumberCommands(@NonNull NormalizedUnobUser user) {
        List<PhoneNumberEditationRequest> phones = new ArrayList<>();
        for (String phoneNumber : user.personalPhoneNumber()) {
            phones.add(PhoneNumberEditationRequest.createByValidatorResult(
                    phoneNumberValidator,
                    phoneNumber,
                    SourceOfData.EXTERNAL_UNOB
            ));
        }
        for (String phoneNumber : user.universityPhoneNumbers()) {
            phones.add(PhoneNumberEditationRequest.createByValidatorResult(
                    phoneNumberValidator,
                    phoneNumber,
                    SourceOfData.EXTERNAL_UNOB
            ));
        }

        return SourcedEditableList.of(
                phones,
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_UNOB
        );
    }

    private SourcedEditableList<UserAddressEditationRequest> getUserAddressCommands(NormalizedUnobUser user) {
        // Residency counts as empty only when all six fields are null; a blank string counts as
        // present.
        boolean isResidencyEmpty = isEmptyAddress(
                user.residencyStreet(), user.residencyHouseNumber(), user.residencyOrientationHouseNumber(),
                user.residencyCity(), user.residencyPostalCode(), user.residencyCountryCode()
        );

        // The mailing address is also treated as empty when its six fields equal the residency
        // fields position by position (null equals null). For example, if the two addresses have
        // the same street and city and differ only in the postal code, both addresses are kept.
        boolean isMailingEmpty = isEmptyAddress(
                user.mailingStreet(), user.mailingHouseNumber(), user.mailingOrientationHouseNumber(),
                user.mailingCity(), user.mailingPostalCode(), user.mailingCountryCode()
        ) || Arrays.asList(user.mailingStreet(), user.mailingHouseNumber(), user.mailingOrientationHouseNumber(), user.mailingCity(), user.mailingPostalCode(), user.mailingCountryCode())
                .equals(Arrays.asList(user.residencyStreet(), user.residencyHouseNumber(), user.residencyOrientationHouseNumber(), user.residencyCity(), user.residencyPostalCode(), user.residencyCountryCode()));

        // the residency address also serves as the mailing address when no mailing address (or the same one) is given
        UserAddressEditationRequest residencyAddress = createUserAddressCommand(
                user.residencyStreet(), user.residencyHouseNumber(), user.residencyOrientationHouseNumber(),
                user.residencyCity(), user.residencyPostalCode(), user.residencyCountryCode(),
                !isResidencyEmpty, isMailingEmpty
        );

        // When this address is built, it is always mailing and never residency: it is not built
        // when isMailingEmpty is true.
        UserAddressEditationRequest mailingAddress = isMailingEmpty ? null : createUserAddressCommand(
                user.mailingStreet(), user.mailingHouseNumber(), user.mailingOrientationHouseNumber(),
                user.mailingCity(), user.mailingPostalCode(), user.mailingCountryCode(),
                false, !isMailingEmpty
        );

        // The result holds zero to two addresses, residency first; an address that was not built
        // is skipped.
        List<UserAddressEditationRequest> addresses = new ArrayList<>();
        ListUtil.addIfNotNull(addresses, residencyAddress);
        ListUtil.addIfNotNull(addresses, mailingAddress);

        return SourcedEditableList.of(
                addresses,
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_UNOB
        );
    }

    @Nullable
    private UserAddressEditationRequest createUserAddressCommand(
            @NullableNotBlank String street,
            @NullableNotBlank String houseNumber,
            @NullableNotBlank String orientationHouseNumber,
            @NullableNotBlank String city,
            @NullableNotBlank String postalCode,
            @NullableNotBlank String countryCode,
            boolean isResidency,
            boolean isMailing
    ) {
        if (street == null && houseNumber == null && orientationHouseNumber == null &&
                city == null && postalCode == null && countryCode == null) {
            return null;
        }

        // Joins the two numbers with "/", skipping blank or null parts, so "12" and null give
        // "12".
        String composedHouseNumber = notEmptyString(joinSkippingBlanksAndNulls("/", houseNumber, orientationHouseNumber));
        String streetWithHouseNumber = notEmptyString(joinSkippingBlanksAndNulls(
                " ",
                firstNotNullOptional(street, city).orElse(null),
                composedHouseNumber
        ));

        // The country is resolved from its alpha-3 code, and a null code gives a null country. The
        // city and postal code are passed on unchanged.
        return new UserAddressEditationRequest(
                isResidency,
                isMailing,
                SourceOfData.EXTERNAL_UNOB,
                streetWithHouseNumber,
                city,
                countryCode == null ? null : Country.getByAlpha3(countryCode),
                postalCode
        );
    }

    /**
     * Uses the same all-null test as the start of createUserAddressCommand. Only null counts as
     * missing, so a blank string makes the address non-empty.
     */
    private boolean isEmptyAddress(
            @NullableNotBlank String street,
            @NullableNotBlank String houseNumber,
            @NullableNotBlank String orientationHouseNumber,
            @NullableNotBlank String city,
            @NullableNotBlank String postalCode,
            @NullableNotBlank String countryCode
    ) {
        return street == null && houseNumber == null && orientationHouseNumber == null &&
                city == null && postalCode == null && countryCode == null;
    }
}
