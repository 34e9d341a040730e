/*
 * Synchronises employees from the Sutin source into local users for one department context.
 * getForeignUsersFromServer loads the Sutin workers and the local persons whose sync id has the
 * "sutin" prefix, then maps each worker to a SutinUser and pairs the two sides with
 * syncedUsersCompareFunction. Each pair becomes one UserRecordEditationCommand: add, update or
 * inactivate. Add and update commands also carry dependent record editations for employment
 * states, job files, salaries, work catalog links and monthly attendances. Their order matters:
 * employment states attach records that salaries read, and salaries attach records that monthly
 * attendances read.
 */
package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.InvalidPhoneNumberException;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.sync.SyncItem;
import cz.sollania.portaro.commons.sync.SyncUtil;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.LinkedRecordSearchLoader;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.DataWithRecord;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.EventWorkerLog;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.MonthAttendance;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SalaryData;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SutinUser;
import cz.sollania.portaro.ext.sutin.internaldatatypes.ImportedValue;
import cz.sollania.portaro.ext.sutin.internaldatatypes.SutinWorkerResponse;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracMistoPraceKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.PracVzdelaniKat;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
import cz.sollania.portaro.ext.sutin.recordeditation.EmploymentStatusRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.JobFileRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.MonthAttendanceRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.SalaryRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.SutinUserRecordEditationCreator;
import cz.sollania.portaro.ext.sutin.recordeditation.WorkCatalogLinkRecordEditationCreator;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.fond.Fond;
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
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

/**
 * Stateless apart from its injected collaborators, so one instance can serve repeated imports;
 * per-run data lives only in locals and in the SutinUser objects built for that run.
 */
@Slf4j
@RequiredArgsConstructor
public class SutinUserLoader implements ForeignSystemUserLoader {

    public static final LocalDate FRESHNESS_DATE = LocalDate.of(2024, 11, 1);

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final SutinDataLoader databaseLoader;
    @NonNull
    private final SutinRecordDataLoader sutinRecordDataLoader;
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull
    private final AllValuesProvider<Department> departmentLoader;
    @NonNull
    private final SyncedUsersComparatorFunction<Department, SutinUser> syncedUsersCompareFunction;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final SutinUserRecordEditationCreator sutinUserRecordEditationCreator;
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;
    /**
     * Resolves record ids to records. Spring's Converter may return null, so every call site wraps
     * the result in requireNonNull to fail fast instead of iterating a null list.
     */
    @NonNull
    private final Converter<List<UUID>, List<? extends Record>> idsToRecordsConverter;
    /**
     * Fond whose records are searched by row id when pairing imported employment states with
     * existing records.
     */
    @NonNull
    private final Provider<@NonNull Fond> employmentStatusFondProvider;
    @NonNull
    private final EmploymentStatusRecordEditationCreator sutinEmploymentStatusRecordEditationCreator;
    /**
     * Fond searched by row id for job file records. It is keyed by the same employment-state row
     * ids as the employment status fond.
     */
    @NonNull
    private final Provider<@NonNull Fond> jobFileFondProvider;
    @NonNull
    private final JobFileRecordEditationCreator sutinJobFileRecordEditationCreator;
    @NonNull
    private final Provider<@NonNull Fond> salaryRootFondProvider;
    @NonNull
    private final SalaryRecordEditationCreator salaryRecordEditationCreator;
    @NonNull
    private final LinkedRecordSearchLoader personWorkCatalogLinkByUserIdSearchLoader;
    @NonNull
    private final WorkCatalogLinkRecordEditationCreator workCatalogLinkRecordEditationCreator;
    @NonNull
    private final Provider<@NonNull Fond> monthAttendanceFondProvider;
    @NonNull
    private final MonthAttendanceRecordEditationCreator monthAttendanceRecordEditationCreator;
    /**
     * Department attached to the user record and to most dependent records. Salaries use the
     * employment status division and work catalog links use the user's current division instead.
     */
    @NonNull
    private final Provider<@NonNull Department> importRootDepartmentProvider;
    /**
     * Fallback returned by mapWorkersCurrentDivision when no department has a matching sync id, so
     * a worker always resolves to some department.
     */
    @NonNull
    private final Provider<@NonNull Department> unknownDepartmentCatchallProvider;
    @NonNull
    private final SutinDateUtils sutinDateUtils;

    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(Department ctx, @NonNull UserAuthentication currentAuth) {
        // One timestamp is taken before any worker is mapped, so every SutinUser of this run
        // shares the same import-state time.
        log.info("Sutin user loading started");
        Instant importStartTimestamp = Instant.now();
        List<SutinWorkerResponse> workers = databaseLoader.loadSutinWorkers(ctx);
        // Loaded before mapping because the set serves twice: to reuse record ids of known persons
        // and to pair persons with workers.
        Set<Person> allExistingDbUsers = getAllExistingForeignUsers(ctx);
        // Each worker becomes a SutinUser that carries its record id (if one is found), its
        // resolved division and the run timestamp.
        List<SutinUser> allSutinUsers = workers.stream()
                .map(worker -> SutinUser.mapNewUser(worker,
                        tryToFindRidOfExistingPerson(allExistingDbUsers, worker).orElse(null),
                        this::mapWorkersCurrentDivision,
                        importStartTimestamp,
                        sutinDateUtils)
                )
                .toList();

        // Pairs each local person with its best matching worker. Only items SyncItem reports as
        // remaining, meaning both sides are present, are kept. Local persons without a worker
        // therefore produce no command here.
        List<SyncItem<Person, SutinUser>> bothAndDbOnlyUsers = ListUtil.convert(allExistingDbUsers, existingDbUser -> tryToConnectWithExternalUser(existingDbUser, allSutinUsers, ctx))
                .stream()
                .filter(SyncItem::isRemaining)
                .toList();
        // Workers that match no local person become adding items. Matched workers yield null from
        // addNewSutinUser and are filtered out, so each worker appears at most once in the result.
        List<SyncItem<Person, SutinUser>> newExternalUsers = allSutinUsers.stream()
                .map(sutinUser -> addNewSutinUser(sutinUser, allExistingDbUsers, ctx))
                .filter(Objects::nonNull)
                .toList();
        List<SyncItem<Person, SutinUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);
        ArrayList<UserRecordEditationCommand<PersonEditationCommand>> res = new ArrayList<>();
        // Users are mapped one by one so that a NonFatalImportException skips only the affected
        // user. The others still get their commands.
        for (SyncItem<Person, SutinUser> userSync : allUsers) {
            try {
                res.add(mapUserToPersonEditationCommand(userSync, ctx, currentAuth));
            } catch (NonFatalImportException e) {
                // The debug line logs the whole sync item. The error line logs only the external
                // element id, which keeps the error log compact.
                log.debug("Skipping user {}", userSync, e);
                log.error("Skipping user elementId={}", userSync.external().orElseThrow().elementId(), e);
            }
        }
        log.info("Sutin user loading finished");
        return res;
    }

    /**
     * Resolves a Sutin division id to a local department by comparing it with each department's
     * sync id. Any department without a sync id makes requireNonNull throw. Example: "140" is
     * rewritten to "12", and then the department whose sync id is "12" is returned, or the
     * catch-all department if none matches.
     */
    private Department mapWorkersCurrentDivision(@NonNull String divisionId) throws NonFatalImportException {
        // division 140 is imported as division 12
        if ("140".equals(divisionId)) {
            divisionId = "12";
        }
        // Copied into a final local because divisionId is reassigned above, and a lambda can
        // capture only effectively final variables.
        String finalDivId = divisionId;
        Optional<Department> division = ListUtil.findSingle(departmentLoader.getAll(),
                department -> requireNonNull(department.getSyncId(), () -> "Department %s does not have sync ID!".formatted(department))
                        .equals(finalDivId),
                Department.class, "SyncId(Division elementId)=" + finalDivId);
        // orElseGet keeps the catch-all provider from being called when a division is found.
        return division.orElseGet(unknownDepartmentCatchallProvider);
    }

    /**
     * Looks for the worker's existing user record. It first checks local persons whose sync id
     * equals the one composed from "sutin" and the worker's element id. If that person has no rid,
     * it falls back to a record lookup by the worker's element id through sutinRecordDataLoader.
     */
    private Optional<UUID> tryToFindRidOfExistingPerson(Set<Person> allExistingDbUsers, SutinWorkerResponse worker) {
        Optional<Person> existingUser = allExistingDbUsers.stream()
                .filter(person -> person.getSyncId().equals(SyncUtil.composeSyncId("sutin", null, worker.elementId())))
                .findFirst();
        if (existingUser.isPresent() && existingUser.get().getRid() != null) {
            return Optional.of(existingUser.get().getRid());
        }
        // Also reached when no local person matches, so a record can be reused even for a worker
        // that has no local user yet.
        return sutinRecordDataLoader.getRecordIdByExternalId(worker.elementId(), "d3");
    }

    /**
     * Narrows the workers to those that areEqual reports as matching this person, then lets
     * getBestMatch choose one. With no match, the item holds only the internal side.
     */
    private SyncItem<Person, SutinUser> tryToConnectWithExternalUser(Person existingDbUser, List<SutinUser> externalUsers, Department ctx) {
        List<SutinUser> sutinUsers = ListUtil.filter(externalUsers,
                externalUser -> syncedUsersCompareFunction.areEqual(externalUser, existingDbUser, ctx));
        Optional<SutinUser> sutinUserOpt = syncedUsersCompareFunction.getBestMatch(
                sutinUsers,
                existingDbUser,
                ctx);
        return SyncItem.ofOptionalExternal(existingDbUser, sutinUserOpt);
    }

    /**
     * Returns an adding item only when no local person matches the worker under the same areEqual
     * test used for pairing. Otherwise it returns null, which the caller filters out. The check
     * compares each worker with every person.
     */
    private SyncItem<Person, SutinUser> addNewSutinUser(SutinUser sutinUser, Set<Person> existingDbUsers, Department ctx) {
        //TODO maybe this can be removed since match should be found?
        boolean userIsNotFound = existingDbUsers.stream().noneMatch(dbUser -> syncedUsersCompareFunction.areEqual(sutinUser, dbUser, ctx));
        if (userIsNotFound) {
            return SyncItem.ofWithoutInternal(sutinUser);
        } else {
            return null;
        }
    }

    /**
     * Fetches every user, with no paging limit, in ctx and all of its descendant departments whose
     * sync id starts with "sutin". The results are cast to Person and collected into an
     * unmodifiable set.
     */
    private Set<Person> getAllExistingForeignUsers(Department ctx) {
        var allExistingUsers = userSearchLoader.getContent(
                RangePaging.forAll(),
                StaticParamsModifier.of(
                        CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.SUBTREE),
                        UserConstants.SearchParams.SYNC_ID_PREFIX, "sutin"));
        return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Chooses the command shape from the sync item's state and records one event per user before
     * mapping. The event is saved even if the mapping that follows throws. The event uses the auth
     * from authenticationHolder, while the mapping uses the currentAuth argument.
     */
    private UserRecordEditationCommand<PersonEditationCommand> mapUserToPersonEditationCommand(SyncItem<Person, SutinUser> userSync, Department ctx, @NonNull UserAuthentication currentAuth) throws NonFatalImportException {
        // Adding: only the external side exists, so the event logs the Sutin worker alone.
        if (userSync.isAdding()) {
            var userLogSutin = new EventWorkerLog(userSync.external().get().id(), userSync.external().get().workerData().personData().lastName(), userSync.external().get().workerData().personData().firstName());
            var eventData = Map.of("sutinUser", userLogSutin);
            eventer.save("sutin-sync-user-add", authenticationHolder.getCurrentAuth(), ctx, eventData);
            return mapNewUserToPersonEditationCommand(userSync.external().get(), ctx, currentAuth);
        } else if (userSync.isRemaining()) {
            var userLogSutin = new EventWorkerLog(userSync.external().get().id(), userSync.external().get().workerData().personData().lastName(), userSync.external().get().workerData().personData().firstName());
            var userLogDb = new EventWorkerLog(userSync.internal().get().getId().toString(), userSync.internal().get().getLastName(), userSync.internal().get().getFirstName());
            var eventData = Map.of("dbUser", userLogDb, "sutinUser", userLogSutin);
            //todo should log be added here? Maybe just when detected changes?
            eventer.save("sutin-sync-user-update", authenticationHolder.getCurrentAuth(), ctx, eventData);
            return mapEditedUserToPersonEditationCommand(userSync.external().get(), userSync.internal().get(), ctx, currentAuth);
        } else if (userSync.isRemoving()) {
            var userLogDb = new EventWorkerLog(userSync.internal().get().getId().toString(), userSync.internal().get().getLastName(), userSync.internal().get().getFirstName());
            var eventData = Map.of("dbUser", userLogDb);
            eventer.save("sutin-sync-user-inactivate", authenticationHolder.getCurrentAuth(), ctx, eventData);
            return mapInactivatedUserToPersonEditationCommand(userSync.internal().get());
        }
        // Reached only if the item reports none of the three states.
        throw new IllegalStateException();
    }

    /**
     * Builds the same full command as for a new user, then points it at the existing person's id,
     * so the update path reuses all the mapping of the add path.
     */
    private UserRecordEditationCommand<PersonEditationCommand> mapEditedUserToPersonEditationCommand(@NonNull SutinUser user, @NonNull Person dbUser, Department ctx, @NonNull UserAuthentication currentAuth) throws NonFatalImportException {
        log.info("Employee sync - editing: {}({}, {})", user.elementId(), user.workerData().personData().lastName(), user.workerData().personData().firstName());
        UserRecordEditationCommand<PersonEditationCommand> personEditationCommand = mapNewUserToPersonEditationCommand(user, ctx, currentAuth);
        personEditationCommand.userEditationCommand().setId(dbUser.getId());
        return personEditationCommand;
    }

    /**
     * Produces a user-only command with no record editations. Its reader account request stays
     * empty unless the person has exactly one reader account that has not yet expired. In that
     * case the expiration is set to yesterday. Example: run on the 10th, expiration becomes the
     * 9th, and per the setter's name the registration date is set to now if it is empty.
     */
    private UserRecordEditationCommand<PersonEditationCommand> mapInactivatedUserToPersonEditationCommand(@NonNull Person user) {
        log.info("Employee sync - deactivating: {}, {}", user.getLastName(), user.getFirstName());
        PersonEditationCommand personEditationCommand = new PersonEditationCommand();
        personEditationCommand.setId(user.getId());
        var readerAccount = ReaderAccountEditationRequest.ofEmpty();
        if (user.getReaderAccounts().size() == 1 && !user.getReaderAccounts().getFirst().isRegistrationExpired()) {
            readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().minusDays
                    (1)));
        }
        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));
        return UserRecordEditationCommand.ofUserEditationOnly(personEditationCommand);
    }

    /**
     * Builds the full command for one worker: person fields plus the user record editation plus
     * every dependent editation.
     */
    private UserRecordEditationCommand<PersonEditationCommand> mapNewUserToPersonEditationCommand(@NonNull SutinUser user, Department ctx, @NonNull UserAuthentication currentAuth) throws NonFatalImportException {
        log.info("Employee sync - adding: {}({}, {})", user.elementId(), user.workerData().personData().lastName(), user.workerData().personData().firstName());
        PersonEditationCommand personEditationCommand = new PersonEditationCommand();

        // The SutinUser id becomes the sync id, which is what getAllExistingForeignUsers and
        // tryToFindRidOfExistingPerson use to find this person on later runs.
        personEditationCommand.setSyncId(Optional.of(user.id()));

        RecordEditation userRecordEditation;
        // A record id found earlier means the existing user record is edited rather than a second
        // record being created.
        if (user.recordId().isPresent()) {
            userRecordEditation = sutinUserRecordEditationCreator.ofExistingRecord(user, List.of(importRootDepartmentProvider.get()), ctx, currentAuth);
        } else {
            userRecordEditation = sutinUserRecordEditationCreator.ofNewRecord(user, List.of(importRootDepartmentProvider.get()), ctx, currentAuth);
        }

        fillPersonEditation(personEditationCommand, user);

        // Each sync step appends to this shared list. The record from the user editation is passed
        // so dependent records can link to the user record before it is saved.
        ArrayList<RecordEditation> dependentEditations = new ArrayList<>();
        // Must run before syncSalaries, because it attaches records to the employment-state
        // entries that salary editations receive.
        syncEmploymentStates(user, userRecordEditation.getRecord(), ctx, currentAuth, dependentEditations);
        syncJobFiles(user, userRecordEditation.getRecord(), ctx, currentAuth, dependentEditations);
        // Must run before syncMonthlyAttendance, because it attaches records to the salary entries
        // that attendance editations receive.
        syncSalaries(user, ctx, currentAuth, dependentEditations);
        syncWorkCatalogLinks(user, userRecordEditation.getRecord(), ctx, currentAuth, dependentEditations);
        syncMonthlyAttendance(user, ctx, currentAuth, dependentEditations);
        return new UserRecordEditationCommand<>(personEditationCommand, userRecordEditation, dependentEditations);
    }

    /**
     * Pairs each imported employment state with an existing record by its row id, or creates a new
     * one, and stores the resulting record back on the DataWithRecord entry for later steps.
     */
    private void syncEmploymentStates(@NonNull SutinUser user, @NonNull Record userRecord, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) throws NonFatalImportException {
        Collection<DataWithRecord<JobData>> importedJobData = user.workerData().index().getEmploymentStates();

        //get all existing employment status records by their row ids
        List<String> importedEmploymentStatusRowIds = importedJobData.stream()
                .map(DataWithRecord::getData)
                .map(JobData::rowId)
                .toList();
        // Existing records are loaded in one batch for all row ids rather than one lookup per
        // state.
        List<? extends Record> existingEmploymentStates = Objects.requireNonNull(idsToRecordsConverter.convert(sutinRecordDataLoader.getRecordIdsByRowIds(importedEmploymentStatusRowIds, employmentStatusFondProvider.get())));
        for (DataWithRecord<JobData> syncedEmployment : importedJobData) {
            // Weekly hours are looked up per employment state from the worker's index and passed
            // to the creator with the state.
            ImportedValue<BigDecimal> weeklyHours = user.workerData().index().findWeeklyHoursFor(syncedEmployment.getData());
            // Matching is by the first RowId field value. A state with no matching record gets a
            // new record editation.
            RecordEditation editation = existingEmploymentStates.stream()
                    .filter(existingEmployment -> existingEmployment.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, syncedEmployment.getData().rowId()))
                    .findAny()
                    .map(foundEmployment -> sutinEmploymentStatusRecordEditationCreator.ofExistingRecord(
                            foundEmployment, syncedEmployment.getData(),
                            userRecord,
                            weeklyHours,
                            List.of(importRootDepartmentProvider.get()), user.importStateTimestamp(),
                            ctx, currentAuth
                    ))
                    .orElseGet(() -> sutinEmploymentStatusRecordEditationCreator.ofNewRecord(
                            syncedEmployment.getData(),
                            userRecord,
                            weeklyHours,
                            List.of(importRootDepartmentProvider.get()), user.importStateTimestamp(),
                            ctx, currentAuth
                    ));
            // Later steps read this record through the shared DataWithRecord, so this assignment
            // links salaries to their employment status record.
            syncedEmployment.setRecord(editation.getRecord());
            outEditations.add(editation);
        }
    }

    /**
     * Uses the same employment-state rows as syncEmploymentStates but searches the job file fond,
     * so each state yields one job file editation, existing or new. Unlike the status step, it
     * stores no record back on the entries.
     */
    private void syncJobFiles(@NonNull SutinUser user, @NonNull Record userRecord, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) {
        Collection<DataWithRecord<JobData>> importedJobData = user.workerData().index().getEmploymentStates();
        List<String> importedEmploymentStatusRowIds = importedJobData.stream()
                .map(DataWithRecord::getData)
                .map(JobData::rowId)
                .toList();
        List<? extends Record> existingEmploymentStates = requireNonNull(idsToRecordsConverter.convert(sutinRecordDataLoader.getRecordIdsByRowIds(importedEmploymentStatusRowIds, jobFileFondProvider.get())));
        for (DataWithRecord<JobData> syncedJob : importedJobData) {
            existingEmploymentStates.stream()
                    .filter(existingJobFile -> existingJobFile.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, syncedJob.getData().rowId()))
                    .findAny()
                    .ifPresentOrElse(
                            foundJobFile ->
                                    outEditations.add(sutinJobFileRecordEditationCreator.ofExistingRecord(
                                            foundJobFile, syncedJob.getData(), userRecord,
                                            List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                                    )),
                            () -> outEditations.add(sutinJobFileRecordEditationCreator.ofNewRecord(
                                    syncedJob.getData(), userRecord,
                                    List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                            )));
        }
    }

    /**
     * Each salary needs its employment status from the worker's index. Its department comes from
     * that status's division, not from the user's current division.
     */
    private void syncSalaries(@NonNull SutinUser user, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) throws NonFatalImportException {
        Collection<DataWithRecord<SalaryData>> newSalaries = user.workerData().index().getSalaries();
        List<String> newSalariesRowIds = newSalaries.stream()
                .map(DataWithRecord::getData)
                .map(SalaryData::rowId)
                .toList();
        List<? extends Record> existingSalaries = requireNonNull(idsToRecordsConverter.convert(
                sutinRecordDataLoader.getRecordIdsByRowIds(newSalariesRowIds, salaryRootFondProvider.get(), true)));
        for (DataWithRecord<SalaryData> syncedSalary : newSalaries) {
            var employmentStatus = user.workerData().index().findEmploymentStatusFor(syncedSalary.getData());
            employmentStatus.ifPresentOrElse(
                    es -> {
                        // Division ids pass through the same "140" to "12" mapping and catch-all
                        // fallback as the user's current division.
                        Department division = mapWorkersCurrentDivision(es.getData().divisionId());

                        RecordEditation editation = existingSalaries.stream()
                                .filter(existingSalary -> existingSalary.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, syncedSalary.getData().rowId()))
                                .findAny()
                                .map(foundSalary -> salaryRecordEditationCreator.ofExistingRecord(
                                        foundSalary, syncedSalary.getData(), es,
                                        List.of(division), ctx, currentAuth
                                ))
                                .orElseGet(() -> salaryRecordEditationCreator.ofNewRecord(
                                        syncedSalary.getData(), es,
                                        List.of(division), ctx, currentAuth
                                ));
                        // Stored so syncMonthlyAttendance can link attendances to this salary
                        // record.
                        syncedSalary.setRecord(editation.getRecord());
                        outEditations.add(editation);
                    },
                    () -> {
                        // Thrown from inside the lambda, so the exception is unchecked. It aborts
                        // this user's whole command, and the loop in getForeignUsersFromServer
                        // catches it and skips the user.
                        throw new NonFatalImportException("Cannot import salary %s because employment status cannot be paired!".formatted(syncedSalary.getData()));
                    });
        }
    }

    /**
     * Existing links are found through the user record id, so a user without a record starts from
     * an empty list and every link becomes a new record.
     */
    private void syncWorkCatalogLinks(@NonNull SutinUser user, @NonNull Record userRecord, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) {
        List<WorkCatalogLinkDto> newWorkCatalogLinks = user.workerData().workCatalogLinks();
        List<Record> existingWorkCatalogLinks = user.recordId()
                .map(rid -> personWorkCatalogLinkByUserIdSearchLoader.loadByTargetRecordId(rid, ctx))
                .orElse(List.of());
        for (WorkCatalogLinkDto syncedLink : newWorkCatalogLinks) {
            existingWorkCatalogLinks.stream()
                    .filter(existingLink -> existingLink.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, syncedLink.rowId()))
                    .findAny()
                    .ifPresentOrElse(
                            foundLink ->
                                    outEditations.add(workCatalogLinkRecordEditationCreator.ofExistingRecordOfPerson(
                                            foundLink, syncedLink, userRecord,
                                            List.of(user.currentDivision()), ctx, currentAuth
                                    )),
                            () -> outEditations.add(workCatalogLinkRecordEditationCreator.ofNewRecordOfPerson(
                                    syncedLink, userRecord,
                                    List.of(user.currentDivision()), ctx, currentAuth
                            )));
        }
    }

    /**
     * Each attendance row is attached to the first of its matching salaries. Every extra matching
     * salary gets a placeholder copy of the attendance.
     */
    private void syncMonthlyAttendance(@NonNull SutinUser user, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) {
        List<MonthAttendance> newMonthlyAttendances = user.workerData().monthlyAttendances();
        List<String> newMonthlyAttendanceRowIds = newMonthlyAttendances.stream()
                .map(MonthAttendance::rowId)
                .toList();
        List<? extends Record> existingMonthlyAttendances = requireNonNull(idsToRecordsConverter.convert(sutinRecordDataLoader.getRecordIdsByRowIds(newMonthlyAttendanceRowIds, monthAttendanceFondProvider.get())));
        for (MonthAttendance syncedMonthlyAttendance : newMonthlyAttendances) {
            List<DataWithRecord<SalaryData>> salaries = user.workerData().index().findSalariesFor(syncedMonthlyAttendance);
            // An attendance with no matching salary is skipped at debug level rather than failing
            // the user.
            if (salaries.isEmpty()) {
                log.debug("Cannot import monthly attendance because there is no matching salary! Monthly attendance: {}, salaries: {}", syncedMonthlyAttendance.toBriefString(), user.workerData().index().getSalaries());
                continue;
            }
            if (salaries.size() > 1) {
                log.warn("Multiple matching salaries for monthly attendance {}. Splitting work attendance! Salaries: {}", syncedMonthlyAttendance, salaries);
            }

            // Sorting by row id, as a string, makes the choice of the main salary repeatable
            // across runs. Example: row ids "7" and "12" sort as "12", "7", so "12" becomes the
            // selected salary. The sort mutates the list returned by findSalariesFor.
            salaries.sort(Comparator.comparing(salaryWithRec -> salaryWithRec.getData().rowId()));
            DataWithRecord<SalaryData> selectedSalary = salaries.getFirst();

            // A view of the remaining salaries. With one salary it is empty and no placeholders
            // are created.
            List<DataWithRecord<SalaryData>> unpairedSalaries = salaries.subList(1, salaries.size());

            RecordEditation editation = existingMonthlyAttendances.stream()
                    .filter(existingMonthlyAttendance -> existingMonthlyAttendance.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, syncedMonthlyAttendance.rowId()))
                    .findAny()
                    .map(foundMonthlyAttendance -> monthAttendanceRecordEditationCreator.ofExistingRecord(
                            foundMonthlyAttendance, syncedMonthlyAttendance, selectedSalary,
                            List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                    ))
                    .orElseGet(() -> monthAttendanceRecordEditationCreator.ofNewRecord(
                            syncedMonthlyAttendance, selectedSalary,
                            List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                    ));
            outEditations.add(editation);

            // Runs even when the list is empty. Then it only performs an empty row-id lookup.
            syncPlaceholderMonthlyAttendances(syncedMonthlyAttendance, unpairedSalaries, ctx, currentAuth, outEditations);
        }
    }

    /**
     * Creates or updates one placeholder attendance per extra salary. Placeholder row ids are
     * derived with monthlyAttendancePlaceholderId, so a rerun finds the same records in the month
     * attendance fond.
     */
    private void syncPlaceholderMonthlyAttendances(@NonNull MonthAttendance monthlyAttendance, @NonNull List<DataWithRecord<SalaryData>> unpairedSalaries, Department ctx, @NonNull UserAuthentication currentAuth, ArrayList<RecordEditation> outEditations) {
        Function<DataWithRecord<SalaryData>, String> monthlyAttendanceIdMapper = unpairedSalary -> monthlyAttendancePlaceholderId(monthlyAttendance, unpairedSalary);

        List<String> placeholderMonthlyAttendanceRowIds = unpairedSalaries.stream()
                .map(monthlyAttendanceIdMapper)
                .toList();
        List<? extends Record> existingPlaceholders = requireNonNull(idsToRecordsConverter.convert(sutinRecordDataLoader.getRecordIdsByRowIds(placeholderMonthlyAttendanceRowIds, monthAttendanceFondProvider.get())));
        for (DataWithRecord<SalaryData> salary : unpairedSalaries) {
            log.warn("Duplicating monthly attendance for unpaired salary {}", salary);
            // The id mapper is applied again for each candidate record; it is deterministic, so it
            // yields the same id as the batch lookup above.
            RecordEditation editation = existingPlaceholders.stream()
                    .filter(existingPlaceholder -> existingPlaceholder.hasFirstValue(RecordSutinSpecificFields.RowId.FIELD_FINDER, monthlyAttendanceIdMapper.apply(salary)))
                    .findAny()
                    .map(foundPlaceholder -> monthAttendanceRecordEditationCreator.ofExistingPlaceholderRecord(
                            foundPlaceholder, monthlyAttendance, salary,
                            List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                    ))
                    .orElseGet(() -> monthAttendanceRecordEditationCreator.ofNewPlaceholderRecord(
                            monthlyAttendance, salary,
                            List.of(importRootDepartmentProvider.get()), ctx, currentAuth
                    ));
            outEditations.add(editation);
        }
    }

    /**
     * Combines the two row ids with a hyphen. Example: attendance "100" and salary "7" give
     * "100-7". This keeps placeholders distinct from real attendance row ids and unique per
     * attendance and salary pair.
     */
    public static String monthlyAttendancePlaceholderId(@NonNull MonthAttendance monthlyAttendance, @NonNull DataWithRecord<SalaryData> salary) {
        return monthlyAttendance.rowId() + "-" + salary.getData().rowId();
    }

    private void fillPersonEditation(PersonEditationCommand personEditationCommand,
                                     @NonNull SutinUser user) {
        // The active job supplies education, job place, identity card number, employment dates and
        // birth date.
        JobData activeJobData = user.workerData().activeJobData();

        //Department
        personEditationCommand.setReadableDepartments(Optional.of(SimpleEditableList.of(user.currentDivision(), DepartmentEditationMode.OVERWRITE_ALL)));

        //Name
        personEditationCommand.setFirstName(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.workerData().personData().firstName())));
        personEditationCommand.setLastName(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.workerData().personData().lastName())));
        // The name source is marked as Sutin only when at least one name part is present, so an
        // absent name does not claim Sutin as its source.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getFirstName()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getLastName())) {
            personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_SUTIN));
        }

        personEditationCommand.setPrefixDegree(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.workerData().personData().prefixDegree())));
        personEditationCommand.setSuffixDegree(Optional.ofNullable(StringUtil.requireNullableNotBlank(user.workerData().personData().suffixDegree())));
        // Degree source follows the same rule: it is set only if a prefix or suffix degree is
        // present.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getPrefixDegree()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getSuffixDegree())) {
            personEditationCommand.setDegreeSource(Optional.of(SourceOfData.EXTERNAL_SUTIN));
        }

        // Catalog values are unwrapped with getValue, and a null category gives an empty Optional.
        personEditationCommand.setEducationLevel(Optional.ofNullable(activeJobData.educationLevel()).map(PracVzdelaniKat::getValue).map(StringUtil::requireNullableNotBlank));

        personEditationCommand.setJobAddress(Optional.ofNullable(activeJobData.jobPlace()).map(PracMistoPraceKat::getValue).map(StringUtil::requireNullableNotBlank));

        personEditationCommand.setIdentityCardNumber(Optional.ofNullable(activeJobData.identityCardNumber()).map(StringUtil::requireNullableNotBlank));

        //Reader account
        var readerAccount = ReaderAccountEditationRequest.ofEmpty();
        readerAccount.setDepartment(Optional.of(user.currentDivision()));
        // The reader category is looked up by the fixed id "S" for every imported worker.
        ReaderCategory readerCategory = readerCategoryLoader.getById(StringUtil.requireNotBlank("S"));
        readerAccount.setReaderCategory(Optional.of(readerCategory));
        readerAccount.setRegistrationDate(Optional.ofNullable(activeJobData.beginDate()));
        // With no end date the registration expires at SUTOR_INFINITY, so current employees keep
        // an open registration.
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.ofNullable(activeJobData.endDate())
                .or(() -> Optional.of(SutinContants.SUTOR_INFINITY)
                ));
        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

        //Birth date
        personEditationCommand.setBirthDate(Optional.ofNullable(activeJobData.birthDate()));
        // The life-date source is set only when a birth date was supplied.
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getBirthDate())) {
            personEditationCommand.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_SUTIN));
        }

        //Email
        personEditationCommand.setEmails(Optional.of(SourcedEditableList.of(
                user.workerData().emails(),
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_SUTIN
        )));

        //Phone number
        List<PhoneNumberEditationRequest> phoneNumberCommands = user.workerData().phoneNumbers().stream()
                .flatMap(phoneNumber -> {
                    try {
                        return Stream.of(new PhoneNumberEditationRequest(phoneNumberValidator.toE164(phoneNumber.value()), phoneNumber.smsCapable(), phoneNumber.source()));
                    } catch (InvalidPhoneNumberException e) {
                        log.error("Invalid phone number in {}", user.workerData().phoneNumbers(), e);
                        return Stream.empty();
                    }
                })
                .toList();
        personEditationCommand.setPhoneNumbers(Optional.of(SourcedEditableList.of(
                phoneNumberCommands,
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_SUTIN
        )));

        //Address
        personEditationCommand.setAddresses(Optional.of(SourcedEditableList.of(
                user.workerData().addresses(),
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE,
                SourceOfData.EXTERNAL_SUTIN
        )));
    }
}
