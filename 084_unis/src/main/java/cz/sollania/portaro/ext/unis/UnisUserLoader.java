/*
 * Builds person-edit commands that synchronize library users from UNIS, either for a batch of
 * logins that UNIS reports as updated or for a single login. Each login goes through the same
 * pipeline in handleSingleUnisPerson. It fetches reader info from UNIS and validates it into a
 * ValidUnisPerson (stage 1). It then pairs that person with an existing database Person by
 * case-insensitive netId, decides whether to skip it (stage 2), and maps it into a
 * PersonEditationCommand that includes the reader account expiration date (stage 3). Existing
 * users are looked up once per call across the department subtree, and every login of that call
 * shares the resulting set. Stage 1 and mapping failures are logged and saved as unis-sync-error
 * events instead of being thrown, so one bad record drops only its own login.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.phonenumber.InvalidPhoneNumberException;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponse;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisAddress;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisCategoryMapping;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisPerson;
import cz.sollania.portaro.ext.unis.datatypes.unis.ValidUnisPerson;
import cz.sollania.portaro.ext.unis.datatypes.unis.ValidUnisPersonRelation;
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
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;
import org.springframework.util.Assert;

/**
 * Implements both the batch and the single-user loader contracts and keeps no mutable state; all
 * per-call data travels through parameters and the UnisCombinedUser pairing.
 */
@Slf4j
@RequiredArgsConstructor
public class UnisUserLoader implements ForeignSystemUserLoader, ForeignSystemSingleUserLoader {

    /**
     * Searches users by a department set and a case-insensitive netId list; only
     * getExistingForeignUsers uses it.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * Turns the category code chosen by UnisCategoryMapping into a ReaderCategory; any exception
     * it throws is caught by userDataMapper's handler.
     */
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    /**
     * Expands the current department into its subtree, so users registered in child departments
     * also match.
     */
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    /**
     * Department-aware UNIS client that supplies both the list of updated logins and the reader
     * info for each login.
     */
    @NonNull
    private final DynamicDepartmentedUnisClient dynamicDepartmentedUnisClient;
    /**
     * Records unis-sync-error events for stage 1 and mapping failures, in addition to the log
     * entries.
     */
    @NonNull
    private final Eventer eventer;
    /**
     * Supplies the authentication attached to each saved error event.
     */
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    /**
     * Provides every known netId; the whole list joins the batch on the first Saturday of the
     * month.
     */
    @NonNull
    private final AllValuesProvider<String> userNetIdLoader;
    /**
     * Converts private phone numbers to E.164; any number it rejects is dropped from the command.
     */
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    /**
     * Collects logins, deduplicates them with their first-occurrence order kept, loads matching
     * database users once, and runs each login through the pipeline with throwing enabled. So a
     * login that getReaderInfo cannot find aborts the whole batch with IllegalStateException.
     * Logins that are invalid, skipped or fail mapping just leave no entry.
     */
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        // The list is copied so the full netId list can be appended to it. UNIS answering no
        // login (nobody updated) gives an empty list.
        List<String> logins = new ArrayList<>(Objects.requireNonNullElse(dynamicDepartmentedUnisClient.getUpdatedPeople(currentDepartment).getLogins(), List.of()));
        // first saturday in month
        if (LocalDate.now().with(TemporalAdjusters.firstInMonth(DayOfWeek.SATURDAY)).getDayOfMonth() == LocalDate.now().getDayOfMonth()) {
            // On full-resync days the complete netId list is appended, so logins that are also in
            // the update list appear twice until the distinct step below.
            logins.addAll(userNetIdLoader.getAll());
        }
        // distinct compares exactly, so logins that differ only in case stay separate entries even
        // though the database match ignores case.
        List<String> loginsWithoutDuplicates = logins.stream().distinct().toList();
        // Built once, so each login's match reuses this set instead of querying per login.
        Set<Person> existingDbUsers = getExistingForeignUsers(loginsWithoutDuplicates, currentDepartment);

        // Empty results (not found, invalid, skipped, mapping error) are filtered out; output
        // order follows the deduplicated login list.
        return loginsWithoutDuplicates.stream()
                .map(login -> handleSingleUnisPerson(login, existingDbUsers, currentDepartment, true))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Single-login variant: it loads only this login's database match and returns empty, instead
     * of throwing, when UNIS has no reader info for the login.
     */
    @Override
    public Optional<UserRecordEditationCommand<PersonEditationCommand>> getForeignUserFromServer(@NonNull String login, @NonNull Department currentDepartment) {
        Set<Person> existingDbUsers = getExistingForeignUsers(List.of(login), currentDepartment);

        return handleSingleUnisPerson(login, existingDbUsers, currentDepartment, false);
    }

    /**
     * Every exit except the optional throw yields an empty Optional, so a caller cannot tell a
     * skipped user from a failed one. Exceptions raised in isSkippable are not caught here and
     * propagate to the caller.
     */
    public Optional<UserRecordEditationCommand<PersonEditationCommand>> handleSingleUnisPerson(@NonNull String login, @NonNull Set<Person> existingDbUsers,
                                                                                               @NonNull Department currentDepartment, boolean throwWhenUnisPersonNotFoundByLogin) {
        Optional<FindReaderInfoResponse> loadedUnisPersonResponse = dynamicDepartmentedUnisClient.getReaderInfo(currentDepartment, login);

        if (loadedUnisPersonResponse.isEmpty()) {
            // The batch path passes true, so a login reported as updated but unknown to
            // getReaderInfo counts as an error; the single-user path passes false.
            if (throwWhenUnisPersonNotFoundByLogin) {
                throw new IllegalStateException("UNIS user not found in getReaderInfo API by login %s".formatted(login));
            }

            return Optional.empty();
        }

        // Null means stage 1 rejected the data or caught an exception; the reason is already
        // logged there.
        ValidUnisPerson validatedLoadedUnisPerson = getValidatedUnisPerson(loadedUnisPersonResponse.get().getPerson(), currentDepartment);
        if (validatedLoadedUnisPerson == null) {
            return Optional.empty();
        }

        // Pairs the UNIS person with its matching database Person, or with none when the login is
        // new.
        UnisCombinedUser unisCombinedUser = getCombinedData(existingDbUsers, validatedLoadedUnisPerson);
        if (isSkippable(unisCombinedUser)) {
            return Optional.empty();
        }
        // Null means mapping threw, and the error is already saved as an event.
        PersonEditationCommand editationCommand = userDataMapper(unisCombinedUser, currentDepartment);
        if (editationCommand == null) {
            return Optional.empty();
        }
        return Optional.of(UserRecordEditationCommand.ofUserEditationOnly(editationCommand));
    }

    /**
     * Stage 1 turns the raw UNIS person into a ValidUnisPerson that carries its single relation. A
     * null relation list, more than one relation or a relation without an end date throws; the
     * catch below logs it, saves an event and returns null. No relation, or a birth date after
     * today, only logs and returns null. Any null return makes the caller drop the login.
     */
    private ValidUnisPerson getValidatedUnisPerson(UnisPerson unisPerson, Department currentDepartment) {
        try {
            Objects.requireNonNull(unisPerson.getRelations(), "ERROR: Check n.1 Invalid input XML data. Relations is NULL. Needs to be defined.");
            // At most one relation is accepted, because only getFirst is copied into the
            // ValidUnisPersonRelation below.
            Assert.state(unisPerson.getRelations().size() <= 1, "ERROR: Count of relations is greater than 1. Needs to be defined.");

            if (unisPerson.getRelations().isEmpty()) {
                log.info("UserNetId: {} -> (STAGE 1) No Valid relation with UNI", unisPerson.getId());
                return null;
            }

            // The end date later becomes the registration expiration date, so it must be present
            // even when the relation type is null.
            LocalDate unisExpirationDate = Objects.requireNonNull(unisPerson.getRelations().getFirst().getEndDate(), "ERROR: UNIS user doesn't have END DATE.");

            // A missing birth date is accepted; only a date strictly after today rejects the
            // record.
            if (unisPerson.getBirthDate() != null && unisPerson.getBirthDate().isAfter(LocalDate.now())) {
                log.info("UserNetId: {} -> (STAGE 1) Birth date is in future", unisPerson.getId());
                return null;
            }

            // Fields are copied unchanged here; trimming and blank checks happen later in
            // userDataMapper.
            return new ValidUnisPerson(unisPerson.getId(), unisPerson.getFirstName(), unisPerson.getLastName(), unisPerson.getDegreeBefore(), unisPerson.getDegreeAfter(), unisPerson.getBirthDate(),
                    unisPerson.getCitizenshipCode(), unisPerson.getPrivateEmail(), unisPerson.getPrivatePhone(),
                    unisPerson.getEmail(), unisPerson.getChipNum1(), unisPerson.getResidencyAddress(), unisPerson.getMailingAddress(),
                    new ValidUnisPersonRelation(unisPerson.getRelations().getFirst().getRelationId(), unisPerson.getRelations().getFirst().getRelationType(), unisPerson.getRelations().getFirst().getBeginDate(),
                            unisExpirationDate, unisPerson.getRelations().getFirst().getOrgUnitAbbrev(), unisPerson.getRelations().getFirst().getOrgUnitTitle(),
                            unisPerson.getRelations().getFirst().getWorkplaceAbbrev(), unisPerson.getRelations().getFirst().getEmployeeSubgroupCode(),
                            unisPerson.getRelations().getFirst().getEmployeeStatusCode(), unisPerson.getRelations().getFirst().getWorkContractTypeCode(),
                            unisPerson.getRelations().getFirst().getStudyTypeId(), unisPerson.getRelations().getFirst().getStudyTypeCode(),
                            unisPerson.getRelations().getFirst().getStudyFormId(), unisPerson.getRelations().getFirst().getStudyFormCode(),
                            unisPerson.getRelations().getFirst().getStudyProgrammeCode(), unisPerson.getRelations().getFirst().getStudyProgrammeTitle(),
                            unisPerson.getRelations().getFirst().getStudyBranchCode(), unisPerson.getRelations().getFirst().getStudyBranchTitle(),
                            unisPerson.getRelations().getFirst().getStudyResidency(), unisPerson.getRelations().getFirst().isStudyActive(),
                            unisPerson.getRelations().getFirst().getStudyInterruption(), unisPerson.getRelations().getFirst().getCourseId(),
                            unisPerson.getRelations().getFirst().getCourseCode(), unisPerson.getRelations().getFirst().getCourseTypeId(),
                            unisPerson.getRelations().getFirst().getCourseTypeCode()
                    ));

        } catch (RuntimeException e) {
            // The stack trace goes to the log, and the same message is also stored through eventer
            // with the current authentication and department.
            log.error("UserNetId: {} -> (STAGE 1) Input Data Validation  -> Exception: {}", unisPerson.getId(), e.getMessage(), e);
            eventer.save("unis-sync-error", authenticationHolder.getCurrentAuth(), currentDepartment, "(STAGE 1) Input Data Validation  -> UserNetId: %s -> Exception: %s".formatted(unisPerson.getId(), e.getMessage()));
            return null;
        }
    }

    /**
     * Stage 2 decides whether the paired user produces no command. An existing user is skipped if
     * it has no reader account. Otherwise its first account must have an expiration date, or
     * Assert throws out of the pipeline. An existing user with an ended relation (null type) is
     * skipped when the stored expiration is on or before the UNIS end date. Every other existing
     * user is processed. A new user is processed only when it has a relation type. Example: ended
     * relation with the stored expiry a month before the UNIS end date gives skipped; a month
     * after gives processed.
     */
    private boolean isSkippable(UnisCombinedUser combinedUser) {
        ValidUnisPersonRelation unisRelation = combinedUser.getValidUnisPerson().getRelation();
        LocalDate unisExpirationDate = combinedUser.getValidUnisPerson().getRelation().getEndDate();
        if (combinedUser.getDbUser().isPresent()) {
            if (combinedUser.getDbUser().get().getReaderAccounts().isEmpty()) {
                log.info("UserNetId: {} -> (STAGE 2) Skipped -> Existing DB user doesn't have reader account.", combinedUser.getValidUnisPerson().getId());
                return true;
            }
            // Only the first reader account is compared; any further accounts are ignored.
            ReaderRole dbUserReaderAccount = combinedUser.getDbUser().get().getReaderAccounts().getFirst();
            Assert.state(dbUserReaderAccount.getRegistrationExpirationDate().isPresent(), "ERROR: Existing DB user doesn't have EXPIRATION DATE.");
            LocalDate dbExpirationDate = dbUserReaderAccount.getRegistrationExpirationDate().get();
            boolean endRelation = isEndRelation(combinedUser);
            if (endRelation) {
                // For an ended relation, stage 3 sets expiration to the UNIS end date. When that
                // date is not earlier than the stored one, the user is skipped.
                if (dbExpirationDate.isBefore(unisExpirationDate) || dbExpirationDate.isEqual(unisExpirationDate)) {
                    log.info("UserNetId: {} -> (STAGE 2) Skip -> DB registration date is equal or before UnisExpirationDate.", combinedUser.getValidUnisPerson().getId());
                    return true;
                } else if (!dbUserReaderAccount.isRegistrationExpired()) {
                    log.info("UserNetId: {} -> (STAGE 2) Not skip -> Ending relation with UNI + Ignoring updating READER CATEGORY. Need to be updated.", combinedUser.getValidUnisPerson().getId());
                    return false;
                }
            }
            log.info("UserNetId: {} -> (STAGE 2) Not skipped -> Need to be updated.", combinedUser.getValidUnisPerson().getId());
            return false;
        }

        // A new user with a relation type gets a command. resolveExpirationDate depends on this
        // when it requires relationType for new users.
        if (unisRelation.getRelationType() != null) {
            log.info("UserNetId: {} -> (STAGE 2) Not skip -> New user has relation with UNI. Need to be updated by Verbis - skipped in automatic update.", combinedUser.getValidUnisPerson().getId());
            return false;
        }

        // Only a new user whose relation type is null reaches this point.
        log.info("UserNetId: {} -> (STAGE 2) Skipped -> REST od cases.", combinedUser.getValidUnisPerson().getId());
        return true;
    }

    /**
     * Stage 3 chooses the reader account's registration expiration date; empty means it stays
     * unset in the command. New users and existing users with an ended relation get the UNIS end
     * date. An existing user with an active relation gets it too, unless the user has no reader
     * accounts or the end date falls before the stored registration date. Example: an end date
     * earlier than the registration date gives empty; a later one gives that end date, whether or
     * not the registration has expired.
     */
    @NonNull
    private Optional<LocalDate> resolveExpirationDate(UnisCombinedUser combinedUser) {
        ValidUnisPersonRelation validUnisRelation = combinedUser.getValidUnisPerson().getRelation();

        if (combinedUser.getDbUser().isEmpty()) {
            // Stage 2 passes a new user only when relationType is set. A null here throws
            // NullPointerException, which userDataMapper catches and records.
            Objects.requireNonNull(validUnisRelation.getRelationType(),
                    () -> "New UNIS user has relation, but relationType is null (unis user %s)".formatted(combinedUser.getValidUnisPerson())
            );
            log.info("UserNetId: {} -> (STAGE 3) New User -> Adding new", combinedUser.getValidUnisPerson().getId());
            return Optional.of(Objects.requireNonNull(validUnisRelation.getEndDate()));
        }

        // Existing user whose relation ended: the UNIS end date is applied, and userDataMapper
        // leaves the reader category out.
        if (validUnisRelation.getRelationType() == null) {
            log.info("UserNetId: {} -> (STAGE 3) Ending relation with UNI -> Ignoring adding READER CATEGORY", combinedUser.getValidUnisPerson().getId());
            return Optional.of(validUnisRelation.getEndDate());
        }

        // A null list throws, and userDataMapper catches it. An empty list leaves the expiration
        // unset.
        List<ReaderRole> dbUserReaderAccounts = Objects.requireNonNull(combinedUser.getDbUser().get().getReaderAccounts(), "ERROR: Existing user doesn't have READER ROLE.");
        if (dbUserReaderAccounts.isEmpty()) {
            return Optional.empty();
        }
        ReaderRole dbUserReaderAccount = dbUserReaderAccounts.getFirst();
        LocalDate dbRegistrationDate = Objects.requireNonNull(dbUserReaderAccount.getRegistrationDate(), "ERROR: DB user doesn't have REGISTRATION DATE.");

        // An end date earlier than the registration date is not applied, so the stored expiration
        // is kept.
        if (validUnisRelation.getEndDate().isBefore(dbRegistrationDate)) {
            log.info("UserNetId: {} -> (STAGE 3) No change -> unisEndDate is before registrationDate", combinedUser.getValidUnisPerson().getId());
            return Optional.empty();
        }

        // Expired and active registrations both get the UNIS end date; the two branches differ
        // only in their log message.
        if (ReaderRole.isRegistrationExpired(combinedUser.getDbUser().get())) {
            log.info("UserNetId: {} -> (STAGE 3) Update expiration date from UNIS -> Registration Expired but we pass UNIS date", combinedUser.getValidUnisPerson().getId());
            return Optional.of(validUnisRelation.getEndDate());
        }

        log.info("UserNetId: {} -> (STAGE 3) Update expiration date from UNIS -> expiration date is updated to unisEndDate", combinedUser.getValidUnisPerson().getId());
        return Optional.of(validUnisRelation.getEndDate());
    }

    /**
     * True only for an existing database user whose UNIS relation has no type. A new user never
     * counts as ending, so isSkippable treats that case on its own.
     */
    private boolean isEndRelation(UnisCombinedUser combinedUser) {
        if (combinedUser.getDbUser().isEmpty()) {
            return false;
        }

        return combinedUser.getValidUnisPerson().getRelation().getRelationType() == null;
    }

    /**
     * Compares each Person's netId with the UNIS id, ignoring case. If two persons share a netId,
     * which one is taken depends on the set's iteration order.
     */
    private UnisCombinedUser getCombinedData(Set<Person> existingDbUsers, ValidUnisPerson unisPerson) {
        return ListUtil.findFirstMatching(existingDbUsers, dbUser ->
                        StringUtil.equalsIgnoreCase(dbUser.getNetId(), unisPerson.getId())
                )
                .map(person -> new UnisCombinedUser(unisPerson, person))
                .orElseGet(() -> new UnisCombinedUser(unisPerson, null));
    }

    /**
     * Builds the PersonEditationCommand. For an ended relation only the id, guId, netId, reader
     * account (expiration and card number, no category), education level and school class are set;
     * names, degrees, birth date, emails, phones and addresses are left out. Any RuntimeException,
     * including ones from resolveExpirationDate and readerCategoryLoader, is saved as an event and
     * logged, and null is returned.
     */
    @Nullable
    private PersonEditationCommand userDataMapper(UnisCombinedUser combinedUser, Department currentDepartment) {
        try {
            PersonEditationCommand personEditationCommand = new PersonEditationCommand();
            if (combinedUser.getDbUser().isPresent()) {
                // Only commands for existing users carry a database id.
                personEditationCommand.setId(combinedUser.getDbUser().get().getId());
            }

            boolean endRelation = isEndRelation(combinedUser);
            if (!endRelation) {
                personEditationCommand.setFirstName(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getFirstName())));
                personEditationCommand.setLastName(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getLastName())));
                // The name source is marked UNIS only when at least one name part is non-blank;
                // degrees and birth date below follow the same pattern.
                if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getFirstName()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getLastName())) {
                    personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_UNIS));
                }
                personEditationCommand.setPrefixDegree(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getDegreeBefore())));
                personEditationCommand.setSuffixDegree(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getDegreeAfter())));
                if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getPrefixDegree()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getSuffixDegree())) {
                    personEditationCommand.setDegreeSource(Optional.of(SourceOfData.EXTERNAL_UNIS));
                }
                personEditationCommand.setBirthDate(Optional.ofNullable(combinedUser.getValidUnisPerson().getBirthDate()));
                if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getBirthDate())) {
                    personEditationCommand.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_UNIS));
                }
                List<UserEmailEditationRequest> userEmailEditationCommand = new ArrayList<>();
                // The university email is added first. The private one is added only when it is
                // valid and not exactly equal to it, so one address shared by both gives one
                // entry.
                if (StringUtil.isValidEmailAddress(combinedUser.getValidUnisPerson().getEmail())) {
                    userEmailEditationCommand.add(new UserEmailEditationRequest(combinedUser.getValidUnisPerson().getEmail(), SourceOfData.EXTERNAL_UNIS));
                }
                if (StringUtil.isValidEmailAddress(combinedUser.getValidUnisPerson().getPrivateEmail()) &&
                        !combinedUser.getValidUnisPerson().getPrivateEmail().equals(combinedUser.getValidUnisPerson().getEmail())) {
                    userEmailEditationCommand.add(new UserEmailEditationRequest(combinedUser.getValidUnisPerson().getPrivateEmail(), SourceOfData.EXTERNAL_UNIS));
                }
                if (!userEmailEditationCommand.isEmpty()) {
                    // When neither address is valid, no emails field is set at all.
                    personEditationCommand.setEmails(Optional.of(new SourcedEditableList<>(userEmailEditationCommand, SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, null)));
                }
                // Only a non-blank private phone is normalized. When the validator rejects it, no
                // phone numbers are set.
                if (StringUtil.hasTrimmedLength(combinedUser.getValidUnisPerson().getPrivatePhone())) {
                    Optional<String> validPhoneNumber = normalizePhoneNumber(combinedUser.getValidUnisPerson().getPrivatePhone());
                    validPhoneNumber.ifPresent(s -> personEditationCommand.setPhoneNumbers(Optional.of(SourcedEditableList.ofSingleSource(
                            new PhoneNumberEditationRequest(s, true, SourceOfData.EXTERNAL_UNIS),
                            SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
                    ))));
                }
                personEditationCommand.setBakalariId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getChipNum1())));
                List<UserAddressEditationRequest> userAddressEditationCommandList = new ArrayList<>();
                // The residency address is flagged as mailing only when UNIS gives no separate
                // mailing address. The flag turns false even if that mailing address is all-empty
                // and dropped. Example: residency only gives one permanent, mailing entry. Both
                // addresses give a mailing, non-permanent entry and a permanent, non-mailing
                // entry.
                boolean mailingAddressIsSameLikeResidency = true;
                if (combinedUser.getValidUnisPerson().getMailingAddress() != null) {
                    mailingAddressIsSameLikeResidency = false;
                    createUnisAddress(combinedUser.getValidUnisPerson().getMailingAddress(), false, true).ifPresent(userAddressEditationCommandList::add);
                }
                if (combinedUser.getValidUnisPerson().getResidencyAddress() != null) {
                    createUnisAddress(combinedUser.getValidUnisPerson().getResidencyAddress(), true, mailingAddressIsSameLikeResidency).ifPresent(userAddressEditationCommandList::add);
                }
                if (!userAddressEditationCommandList.isEmpty()) {
                    personEditationCommand.setAddresses(Optional.of(new SourcedEditableList<>(userAddressEditationCommandList, SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE, null)));
                }
            }
            // guId, netId and the card number below all come from the same trimmed UNIS id.
            personEditationCommand.setGuId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));
            personEditationCommand.setNetId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));
            ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
            // An empty result leaves the expiration unset on the reader account.
            resolveExpirationDate(combinedUser).ifPresent(endDate -> readerAccount.setRegistrationExpirationDate(Optional.of(endDate)));
            readerAccount.setCardNumber(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));
            // An ended relation gets no reader category in this command.
            if (!endRelation) {
                Optional<String> bestReaderCategoryMatch = getBestReaderCategoryMatch(combinedUser.getValidUnisPerson());
                // The matched category code is resolved through readerCategoryLoader; any
                // exception there ends in the catch below.
                bestReaderCategoryMatch.ifPresent(s -> readerAccount.setReaderCategory(Optional.of(readerCategoryLoader.getById(s))));
            }
            // Exactly one reader account request is sent, even when the card number is its only
            // field.
            personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

            ValidUnisPersonRelation unisRelation = combinedUser.getValidUnisPerson().getRelation();
            // The education level is set only when both org-unit parts are present, joined as
            // abbreviation, " / ", title.
            if (unisRelation.getOrgUnitAbbrev() != null && unisRelation.getOrgUnitTitle() != null) {
                personEditationCommand.setEducationLevel(Optional.ofNullable(StringUtil.joinSkippingBlanksAndNulls(
                        " / ",
                        unisRelation.getOrgUnitAbbrev(),
                        unisRelation.getOrgUnitTitle()
                )));
            }
            // The school class is the study form code, followed by the interruption text when one
            // exists, then " / " and the study type code; blank parts are skipped. Example: form
            // P, no interruption, type B gives "P / B".
            if (unisRelation.getStudyFormCode() != null) {
                String studyFormCode = StringUtil.joinSkippingBlanksAndNulls(
                        " ",
                        unisRelation.getStudyFormCode(),
                        unisRelation.getStudyInterruption() == null ? "" : "(přer. " + unisRelation.getStudyInterruption() + ")"
                );
                personEditationCommand.setSchoolClass(Optional.ofNullable(StringUtil.joinSkippingBlanksAndNulls(
                        " / ",
                        studyFormCode,
                        unisRelation.getStudyTypeCode()
                )));
            }

            return personEditationCommand;
        } catch (RuntimeException e) {
            // The error is saved as an event first. Unlike stage 1, the log entry carries only the
            // message, not the stack trace.
            eventer.save("unis-sync-error", authenticationHolder.getCurrentAuth(), currentDepartment, "UserNetId: %s -> Synchronization Error -> %s".formatted(combinedUser.getValidUnisPerson().getId(), e.getMessage()));
            log.error("UserNetId: {} -> Synchronization Error -> {}", combinedUser.getValidUnisPerson().getId(), e.getMessage());
            return null;
        }
    }

    /**
     * Removes ordinary and no-break spaces. A 12-character result that starts with 421 gets a
     * leading plus, then the validator converts it to E.164; InvalidPhoneNumberException becomes
     * empty. Example: "421 123 456 789" becomes "421123456789" (12 characters), then
     * "+421123456789" before validation.
     */
    private Optional<String> normalizePhoneNumber(@NonNull String inputPhoneNumber) {
        inputPhoneNumber = inputPhoneNumber.replace(" ", "").replace("\u00A0", "");

        if (inputPhoneNumber.length() == 12 && inputPhoneNumber.startsWith("421")) {
            inputPhoneNumber = "+" + inputPhoneNumber;
        }

        try {
            return Optional.of(phoneNumberValidator.toE164(inputPhoneNumber));
        } catch (InvalidPhoneNumberException e) {
            return Optional.empty();
        }
    }

    /**
     * Converts a UNIS address into an address request with the given permanent and mailing flags.
     * The street line is the street and house number joined by one space. The country code is
     * looked up as a numeric code through Country.getByNumeric; a missing code gives a null
     * country.
     */
    private Optional<UserAddressEditationRequest> createUnisAddress(UnisAddress unisAddress, boolean permanent, boolean mailing) {
        String city = StringUtil.notEmptyString(unisAddress.getCity());
        String postalCode = StringUtil.notEmptyString(unisAddress.getZipCode());
        String streetAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(" ", unisAddress.getStreet(), unisAddress.getNumber()));
        String stateCountryCode = StringUtil.notEmptyString(unisAddress.getCountryCode());

        // With all four parts empty there is nothing to store, so the caller adds no entry.
        if (city == null && postalCode == null && streetAddress == null && stateCountryCode == null) {
            return Optional.empty();
        }

        Country country = stateCountryCode == null ? null : Country.getByNumeric(stateCountryCode);

        return Optional.of(new UserAddressEditationRequest(
                permanent,
                mailing,
                SourceOfData.EXTERNAL_UNIS,
                streetAddress,
                city,
                country,
                postalCode
        ));
    }

    /**
     * Hands the relation's type, org unit, residency, study type and form codes, course code and
     * course type id to UnisCategoryMapping; empty means no category matched.
     */
    @NonNull
    private Optional<String> getBestReaderCategoryMatch(ValidUnisPerson unisUser) {
        ValidUnisPersonRelation unisRelation = unisUser.getRelation();
        return UnisCategoryMapping.getBestReaderCategoryMatch(unisRelation.getRelationType(), unisRelation.getOrgUnitAbbrev(),
                unisRelation.getStudyResidency(), unisRelation.getStudyTypeCode(), unisRelation.getStudyFormCode(),
                unisRelation.getCourseCode(), unisRelation.getCourseTypeId());
    }

    /**
     * Loads database users whose netId matches any of the logins, ignoring case, within the
     * department subtree. Logins are queried 100 at a time, and the subtree is loaded again for
     * every chunk. Every result must be a Person; otherwise Assert throws IllegalArgumentException
     * to the calling method.
     */
    private Set<Person> getExistingForeignUsers(List<String> allUserIdsFromServer, Department ctx) {
        List<User> allExistingUsers = DataUtils.loadInChunksWithoutPostSorting(allUserIdsFromServer, 100, foreignSystemIdsChunk ->
                userSearchLoader.getContent(
                        RangePaging.forAll(),
                        StaticParamsModifier.of(
                                CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE),
                                UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, foreignSystemIdsChunk
                        )
                ));

        // Users returned by more than one chunk are collapsed according to User equality before
        // the cast.
        return new HashSet<>(allExistingUsers).stream()
                .map(user -> {
                    Assert.isInstanceOf(Person.class, user);
                    return (Person) user;
                })
                .collect(Collectors.toSet());
    }
}
