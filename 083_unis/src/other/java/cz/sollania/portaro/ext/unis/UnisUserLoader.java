/*
 * Builds edit requests that bring local reader accounts in line with person data from UNIS. The
 * bulk path takes the logins of people the UNIS client reports as updated, and on the first
 * Saturday of a month also every known net ID; the single path takes one login. Matching local
 * persons are loaded in one chunked search, and each login then passes through four stages: fetch
 * and validate its UNIS record, pair it with a local person by net ID, decide whether to skip it,
 * and map it into a PersonEditationRequest with a resolved expiration date. Validation and mapping
 * failures are logged and saved as "unis-sync-error" events, and only that login is dropped.
 * Errors raised in pairing or in the skip decision are not caught and reach the caller.
 */
package cz.sollania.portaro.ext.unis;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.single.ForeignSystemSingleUserLoader;
import cz.sollania.portaro.ext.unis.datatypes.response.FindReaderInfoResponse;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisAddress;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisCategoryMapping;
import cz.sollania.portaro.ext.unis.datatypes.unis.UnisPerson;
import cz.sollania.portaro.ext.unis.datatypes.unis.ValidUnisPerson;
import cz.sollania.portaro.ext.unis.datatypes.unis.ValidUnisPersonRelation;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.ContactSource;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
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
 * Serves both the bulk and the single-user synchronizer contracts. Lombok builds the constructor
 * from the final fields and null-checks each one.
 */
@Slf4j
@RequiredArgsConstructor
public class UnisUserLoader implements ForeignSystemUserLoader, ForeignSystemSingleUserLoader {

    /**
     * Searched by department and case-insensitive net ID to find the local persons that match
     * incoming logins.
     */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * Turns the category id chosen by UnisCategoryMapping into the ReaderCategory that is set on
     * the reader account.
     */
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    /**
     * Widens the current department to itself plus all its subdepartments, so matches are found
     * across the whole department tree.
     */
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    /**
     * Per-department UNIS access: supplies the list of updated logins and the reader info for one
     * login.
     */
    @NonNull
    private final DynamicDepartmentedUnisClient dynamicDepartmentedUnisClient;
    /**
     * Records sync failures as "unis-sync-error" events, together with the current authentication
     * and the department.
     */
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    /**
     * Supplies every known net ID, which is appended on the monthly full check.
     */
    @NonNull
    private final AllValuesProvider<String> userNetIdLoader;

    /**
     * Bulk entry point. It passes true for the not-found flag, so a listed login with no reader
     * info throws IllegalStateException, and that exception ends the whole batch. Logins rejected
     * or skipped in any stage are simply left out of the result.
     */
    public List<PersonEditationRequest> getForeignUsersFromServer(Department currentDepartment) {
        // The logins are copied into an ArrayList so that the monthly addAll below can append to
        // them, whatever kind of list the client returns.
        List<String> logins = new ArrayList<>(dynamicDepartmentedUnisClient.getUpdatedPeople(currentDepartment).getLogins());

        // Prvni sobotu v mesici kontrola vsech uzivatelu
        if (LocalDate.now().with(TemporalAdjusters.firstInMonth(DayOfWeek.SATURDAY)).getDayOfMonth() ==
                LocalDate.now().getDayOfMonth()) {
            // The full check runs only when today's day of month equals the day of the month's
            // first Saturday. For example, when the first Saturday falls on the 6th, only the 6th
            // adds every known net ID.
            logins.addAll(userNetIdLoader.getAll());
        }

        // A login that is both updated and in the full list would otherwise be processed twice.
        // distinct() keeps the first occurrence and compares case-sensitively, so logins that
        // differ only in letter case remain separate entries.
        List<String> loginsWithoutDuplicates = logins.stream().distinct().toList();
        // All logins are looked up in one chunked search, not one query per login. The resulting
        // set is what getCombinedData later matches against.
        Set<Person> existingDbUsers = getExistingForeignUsers(loginsWithoutDuplicates, currentDepartment);

        return loginsWithoutDuplicates.stream()
                .map(login -> handleSingleUnisPerson(login, existingDbUsers, currentDepartment, true))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Single-login variant. It passes false for the not-found flag, so an unknown UNIS login
     * yields an empty result instead of an exception.
     */
    @Override
    public Optional<PersonEditationRequest> getForeignUserFromServer(@NonNull String login, @NonNull Department currentDepartment) {
        Set<Person> existingDbUsers = getExistingForeignUsers(List.of(login), currentDepartment);
        return handleSingleUnisPerson(login, existingDbUsers, currentDepartment, false);
    }

    /**
     * Runs the stages in order and stops at the first one that rejects the login. Stage 1 returns
     * null, stage 2 returns true from isSkippable, and mapping returns null. Each rejection
     * becomes Optional.empty(), and only a missing reader info response can throw, depending on
     * the flag.
     */
    public Optional<PersonEditationRequest> handleSingleUnisPerson(@NonNull String login,
                                                                   @NonNull Set<Person> existingDbUsers,
                                                                   @NonNull Department currentDepartment,
                                                                   boolean throwWhenUnisPersonNotFoundByLogin) {
        // Test unis uzivatele zda existuje
        Optional<FindReaderInfoResponse> loadedUnisPersonResponse = dynamicDepartmentedUnisClient.getReaderInfo(currentDepartment, login);
        // No reader info from UNIS for this login.
        if (loadedUnisPersonResponse.isEmpty()) {
            if (throwWhenUnisPersonNotFoundByLogin) {
                throw new IllegalStateException("UNIS user not found in getReaderInfo API by login %s".formatted(login));
            }
            return Optional.empty();
        }


        // Validace
        ValidUnisPerson validatedLoadedUnisPerson = getValidatedUnisPerson(loadedUnisPersonResponse.get().getPerson(), currentDepartment);
        // Null means stage 1 rejected the person, and getValidatedUnisPerson has already logged
        // that.
        if (validatedLoadedUnisPerson == null) {
            return Optional.empty();
        }

        // Pairs the validated person with the local person that has the same net ID, if one
        // exists.
        UnisCombinedUser unisCombinedUser = getCombinedData(existingDbUsers, validatedLoadedUnisPerson);
        // Exceptions from isSkippable, such as a failed expiration-date assertion, are not caught
        // here and propagate to the caller.
        if (isSkippable(unisCombinedUser)) {
            return Optional.empty();
        }

        // Null means mapping failed and the error event was already saved.
        PersonEditationRequest editationRequest = userDataMapper(unisCombinedUser, currentDepartment);
        if (editationRequest == null) {
            return Optional.empty();
        }

        return Optional.of(editationRequest);
    }
    //_____________________________  Stage 1  _____________________________

    private ValidUnisPerson getValidatedUnisPerson(UnisPerson unisPerson, Department currentDepartment) {
        // Every RuntimeException thrown by the checks below, including requireNonNull and
        // Assert.state, lands in the catch block, which turns it into an error event and a null
        // result.
        try {
            //// 1. Kontrola zda uzivatel ma relation a je valid, jinak ho preskakujeme
            Objects.requireNonNull(unisPerson.getRelations(), "ERROR: Check n.1 Invalid input XML data. Relations is NULL. Needs to be defined.");
            // More than one relation counts as invalid input. Everything after this reads only the
            // relation at index 0.
            Assert.state(unisPerson.getRelations().size() <= 1, "ERROR: Count of relations is greater than 1. Needs to be defined.");

            //// 2. Rozhodnutí co delat v případě žádné relation
            if (unisPerson.getRelations().isEmpty()) {
                // Zero relations is an expected case: the person is skipped with an info log only,
                // and no error event is saved.
                log.info("UserNetId: {} -> (STAGE 1) No Valid relation with UNI", unisPerson.getId());
                return null;
            }


            // 3. Rozhodnuti co delat pokud je UnisExpirationDate prazdne
            LocalDate unisExpirationDate = Objects.requireNonNull(unisPerson.getRelations().get(0).getEndDate(),
                    "ERROR: UNIS user doesn't have END DATE.");

            // 4. Pokud je BirthDate v budoucnosti, přeskakuji uživatele
            if (unisPerson.getBirthDate() != null && unisPerson.getBirthDate().isAfter(LocalDate.now())) {
                // A missing birth date passes this check; only a date later than today rejects the
                // person.
                log.info("UserNetId: {} -> (STAGE 1) Birth date is in future", unisPerson.getId());
                return null;
            }

            // The relation's end date passed here was already checked for null above, so later
            // stages can rely on getEndDate() being non-null.
            return new ValidUnisPerson(
                    unisPerson.getId(),
                    unisPerson.getFirstName(),
                    unisPerson.getLastName(),
                    unisPerson.getDegreeBefore(),
                    unisPerson.getDegreeAfter(),
                    unisPerson.getBirthDate(),
                    unisPerson.getCitizenshipCode(),
                    unisPerson.getPrivateEmail(),
                    unisPerson.getPrivatePhone(),
                    unisPerson.getEmail(),
                    unisPerson.getChipNum1(),
                    unisPerson.getResidencyAddress(),
                    unisPerson.getMailingAddress(),
                    new ValidUnisPersonRelation(
                            unisPerson.getRelations().get(0).getRelationId(),
                            unisPerson.getRelations().get(0).getRelationType(),
                            unisPerson.getRelations().get(0).getBeginDate(),
                            unisExpirationDate,
                            unisPerson.getRelations().get(0).getOrgUnitAbbrev(),
                            unisPerson.getRelations().get(0).getOrgUnitTitle(),
                            unisPerson.getRelations().get(0).getWorkplaceAbbrev(),
                            unisPerson.getRelations().get(0).getEmployeeSubgroupCode(),
                            unisPerson.getRelations().get(0).getEmployeeStatusCode(),
                            unisPerson.getRelations().get(0).getWorkContractTypeCode(),
                            unisPerson.getRelations().get(0).getStudyTypeId(),
                            unisPerson.getRelations().get(0).getStudyTypeCode(),
                            unisPerson.getRelations().get(0).getStudyFormId(),
                            unisPerson.getRelations().get(0).getStudyFormCode(),
                            unisPerson.getRelations().get(0).getStudyProgrammeCode(),
                            unisPerson.getRelations().get(0).getStudyProgrammeTitle(),
                            unisPerson.getRelations().get(0).getStudyBranchCode(),
                            unisPerson.getRelations().get(0).getStudyBranchTitle(),
                            unisPerson.getRelations().get(0).getStudyResidency(),
                            unisPerson.getRelations().get(0).isStudyActive(),
                            unisPerson.getRelations().get(0).getStudyInterruption(),
                            unisPerson.getRelations().get(0).getCourseId(),
                            unisPerson.getRelations().get(0).getCourseCode(),
                            unisPerson.getRelations().get(0).getCourseTypeId(),
                            unisPerson.getRelations().get(0).getCourseTypeCode()
                    )
            );

        } catch (RuntimeException e) {
            // The exception itself is the last argument, so SLF4J logs the full stack trace along
            // with the message.
            log.error("UserNetId: {} -> (STAGE 1) Input Data Validation  -> Exception: {}", unisPerson.getId(), e.getMessage(), e);
            // The error is also saved as an event tied to the current department, so failures stay
            // visible beyond the log.
            eventer.save("unis-sync-error", authenticationHolder.getCurrentAuth(), currentDepartment, "(STAGE 1) Input Data Validation  -> UserNetId: %s -> Exception: %s".formatted(unisPerson.getId(), e.getMessage()));
            return null;
        }
    }

    //_____________________________  Stage 2  _____________________________

    //// Rozhodnout zda chceme existující user uživatele v naší DB updatovat, založit nového nebo ho přeskočit
    private boolean isSkippable(UnisCombinedUser combinedUser) {
        // For a new user (no local match), the only deciding factor is whether the UNIS relation
        // has a relation type.
        ValidUnisPersonRelation unisRelation = combinedUser.getValidUnisPerson().getRelation();
        LocalDate unisExpirationDate = combinedUser.getValidUnisPerson().getRelation().getEndDate();

        // OLD USER
        if (combinedUser.getDbUser().isPresent()) {

            // 1. Existující DB user nemá readerAccount
            if (combinedUser.getDbUser().get().getReaderAccounts().isEmpty()) {
                // Existing persons without any reader account are never updated by this sync.
                log.info("UserNetId: {} -> (STAGE 2) Skipped -> Existing DB user doesn't have reader account.", combinedUser.getValidUnisPerson().getId());
                return true;
            }

            // Only the first reader account is considered, both here and in resolveExpirationDate.
            ReaderRole dbUserReaderAccount = combinedUser.getDbUser().get().getReaderAccounts().get(0);

            // 2. Existující DB uzivatel bez ExpirationDate
            Assert.state(dbUserReaderAccount.getRegistrationExpirationDate().isPresent(), "ERROR: Existing DB user doesn't have EXPIRATION DATE.");
            // If the assertion above fails, it throws IllegalStateException, and that exception is
            // not caught anywhere in this class.
            LocalDate dbExpirationDate = dbUserReaderAccount.getRegistrationExpirationDate().get();


            // True only for an existing person whose UNIS relation type is null, meaning the
            // relation is ending.
            boolean endRelation = isEndRelation(combinedUser);

            // Ukonceny vztah a DB expirace neni pozdejsi nez UNIS expirace
            if (endRelation && (dbExpirationDate.isBefore(unisExpirationDate) || dbExpirationDate.isEqual(unisExpirationDate))) {
                // The relation is ending and the local expiration is already on or before the UNIS
                // end date, so there is nothing to shorten. For example, equal days are skipped.
                log.info("UserNetId: {} -> (STAGE 2) Skip -> DB registration date is equal or before UnisExpirationDate.", combinedUser.getValidUnisPerson().getId());
                return true;
            }
            // 4. Existujici user ukoncuje vztah s univerzitou
            else if (endRelation && !dbUserReaderAccount.isRegistrationExpired()) {
                // Registrace jeste nevyprsela
                log.info("UserNetId: {} -> (STAGE 2) Not skip -> Ending relation with UNI + Ignoring updating READER CATEGORY. Need to be updated.", combinedUser.getValidUnisPerson().getId());
                // Here the local expiration is later than the UNIS end date and the registration
                // is still running. The update goes ahead, and stage 3 moves the expiration back
                // to the UNIS end date, while the mapper leaves the person fields and the category
                // untouched.
                return false;
            }
            // 3. Existuji aktualni informace
            else {
                // This covers an ongoing relation, and also an ending relation whose local
                // expiration is later but whose registration has already expired.
                log.info("UserNetId: {} -> (STAGE 2) Not skipped -> Need to be updated.", combinedUser.getValidUnisPerson().getId());
                return false;
            }
        }
        // NEW USER
        else {
            // A new person is created only when UNIS reports a relation type.
            if (unisRelation.getRelationType() != null) {
                log.info("UserNetId: {} -> (STAGE 2) Not skip -> New user has relation with UNI. Need to be updated by Verbis - skipped in automatic update.", combinedUser.getValidUnisPerson().getId());
                return false;
            }
            // A new person with a null relation type is skipped.
            log.info("UserNetId: {} -> (STAGE 2) Skipped -> REST od cases.", combinedUser.getValidUnisPerson().getId());
            return true;
        }
    }

    // _____________________________________ Stage 3 ______________________________________

    private @NonNull Optional<LocalDate> resolveExpirationDate(UnisCombinedUser combinedUser) {

        // The end date is non-null, because stage 1 required it.
        ValidUnisPersonRelation validUnisRelation = combinedUser.getValidUnisPerson().getRelation();

        // 1. Nový uživatel
        if (combinedUser.getDbUser().isEmpty()) {
            // When this method is reached through handleSingleUnisPerson, isSkippable has already
            // filtered out new users without a relation type. This check also covers any other
            // caller.
            Objects.requireNonNull(validUnisRelation.getRelationType(),
                    "New UNIS user has relation, but relationType is null (unis user %s)".formatted(combinedUser.getValidUnisPerson()));

            log.info("UserNetId: {} -> (STAGE 3) New User -> Adding new", combinedUser.getValidUnisPerson().getId());
            // A new person's expiration is exactly the UNIS end date.
            return Optional.of(Objects.requireNonNull(validUnisRelation.getEndDate())); // Nový uživatel ma odpovídající datum z unis
        }
        // 2. Ukončující relation s UNI
        if (validUnisRelation.getRelationType() == null) {
            // Aktualní user končí relation s univerzitou
            log.info("UserNetId: {} -> (STAGE 3) Ending relation with UNI -> Ignoring adding READER CATEGORY", combinedUser.getValidUnisPerson().getId());
            // For an ending relation, the UNIS end date replaces the local expiration. Given the
            // stage 2 rules, that date is earlier than the local one.
            return Optional.of(validUnisRelation.getEndDate());
        }
        // 3. Uživatel je akutální dál studuje
        else {
            List<ReaderRole> dbUserReaderAccounts = Objects.requireNonNull(combinedUser.getDbUser().get().getReaderAccounts(),
                    "ERROR: Existing user doesn't have READER ROLE.");
            // With no reader account, the expiration is left unchanged. handleSingleUnisPerson
            // never gets here with an empty list, because stage 2 skips such persons.
            if (dbUserReaderAccounts.isEmpty()) {
                return Optional.empty();
            }
            ReaderRole dbUserReaderAccount = dbUserReaderAccounts.get(0);

            // 3. Test jestli unis expiration date neni pred registračním datem v db
            LocalDate dbRegistrationDate = Objects.requireNonNull(dbUserReaderAccount.getRegistrationDate(),
                    "ERROR: DB user doesn't have REGISTRATION DATE.");

            // Despite its name, this flag is true when the UNIS end date falls before the local
            // registration date. For example, if the reader registered on the 10th and UNIS ends
            // on the 9th, the expiration is left as it is.
            boolean validExpirationDate = validUnisRelation.getEndDate().isBefore(dbRegistrationDate);
            if (validExpirationDate) {
                log.info("UserNetId: {} -> (STAGE 3) No change -> unisEndDate is before registrationDate", combinedUser.getValidUnisPerson().getId());
                return Optional.empty();
            }
            // Registrace uživatele vypršela
            if (combinedUser.getDbUser().get().isRegistrationExpired()) {
                log.info("UserNetId: {} -> (STAGE 3) Update expiration date from UNIS -> Registration Expired but we pass UNIS date", combinedUser.getValidUnisPerson().getId());
                return Optional.of(validUnisRelation.getEndDate());
            }
            log.info("UserNetId: {} -> (STAGE 3) Update expiration date from UNIS -> expiration date is updated to unisEndDate", combinedUser.getValidUnisPerson().getId());
            return Optional.of(validUnisRelation.getEndDate());
        }
    }

    /**
     * Always false for a new person, so new users always get their person fields and category
     * mapped.
     */
    private boolean isEndRelation(UnisCombinedUser combinedUser) {
        if (combinedUser.getDbUser().isEmpty()) {
            return false;
        }
        return combinedUser.getValidUnisPerson().getRelation().getRelationType() == null;
    }

    //_____________________________  Stage 4  _____________________________

    private UnisCombinedUser getCombinedData(Set<Person> existingDbUsers, ValidUnisPerson unisPerson) {
        // Matches the UNIS id against local net IDs ignoring case. The first match wins, and with
        // no match the combined user holds a null local person.
        return ListUtil.getFirstMatching(existingDbUsers, dbUser -> StringUtil.equalsIgnoreCase(dbUser.getNetId(), unisPerson.getId()))
                .map(person -> new UnisCombinedUser(unisPerson, person))
                .orElseGet(() -> new UnisCombinedUser(unisPerson, null));
    }

    /**
     * Returns null on any RuntimeException after saving an error event, so one bad record drops
     * only its own login.
     */
    private @Nullable PersonEditationRequest userDataMapper(UnisCombinedUser combinedUser, Department currentDepartment) {
        try {
            PersonEditationRequest personEditationRequest = new PersonEditationRequest();

            if (combinedUser.getDbUser().isPresent()) {
                // Only a matched person gets an id on the request, which points the edit at that
                // existing person.
                personEditationRequest.setId(combinedUser.getDbUser().get().getId());
            }

            // An ending relation updates only the identifiers, the reader account and the study
            // info. Names, contacts and addresses are left out.
            boolean endRelation = isEndRelation(combinedUser);

            // a. Informace od osoby
            // Tyto položky se neupdatují, pokud uživatel ukončuje relation (pouze u endRelation = true)
            if (!endRelation) {
                // Each text value passes through notBlankTrimmedString and is wrapped with
                // ofNullable, so a null result becomes an empty Optional.
                personEditationRequest.setFirstName(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getFirstName())));
                personEditationRequest.setLastName(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getLastName())));
                personEditationRequest.setPrefixDegree(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getDegreeBefore())));
                personEditationRequest.setSuffixDegree(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getDegreeAfter())));
                personEditationRequest.setBirthDate(Optional.ofNullable(combinedUser.getValidUnisPerson().getBirthDate()));
                List<UserEmailEditationRequest> userEmailEditationRequest = new ArrayList<>();
                if (StringUtil.isValidEmailAddress(combinedUser.getValidUnisPerson().getEmail())) {
                    userEmailEditationRequest.add(new UserEmailEditationRequest(combinedUser.getValidUnisPerson().getEmail(), ContactSource.EXTERNAL_UNIS));
                }
                // The private email is added only when it is valid and not equal to the university
                // email. The comparison is case-sensitive.
                if (StringUtil.isValidEmailAddress(combinedUser.getValidUnisPerson().getPrivateEmail())
                        && !combinedUser.getValidUnisPerson().getPrivateEmail().equals(combinedUser.getValidUnisPerson().getEmail())) {
                    userEmailEditationRequest.add(new UserEmailEditationRequest(combinedUser.getValidUnisPerson().getPrivateEmail(), ContactSource.EXTERNAL_UNIS));
                }
                // When neither email is valid, setEmails is not called at all.
                if (!userEmailEditationRequest.isEmpty()) {
                    personEditationRequest.setEmails(Optional.of(userEmailEditationRequest));
                }

                if (StringUtil.hasTrimmedLength(combinedUser.getValidUnisPerson().getPrivatePhone())) {
                    personEditationRequest.setPhoneNumbers(Optional.of(List.of(new PhoneNumberEditationRequest(combinedUser.getValidUnisPerson().getPrivatePhone(), true, ContactSource.EXTERNAL_UNIS))));
                }
                // The first chip number is stored as the bakalariId.
                personEditationRequest.setBakalariId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getChipNum1())));

                List<UserAddressEditationRequest> userAddressEditationRequestList = new ArrayList<>();
                // If a mailing address is present, the residency entry is marked as non-mailing.
                // Otherwise the residency entry is both the permanent and the mailing address.
                boolean mailingAddressIsSameLikeResidency = true;
                if (combinedUser.getValidUnisPerson().getMailingAddress() != null) {
                    mailingAddressIsSameLikeResidency = false;
                    // The mailing entry is marked non-permanent and mailing. When this address has
                    // no usable part, no entry is added, yet the residency entry still stays
                    // non-mailing.
                    createUnisAddress(combinedUser.getValidUnisPerson().getMailingAddress(), false, true)
                            .ifPresent(userAddressEditationRequestList::add);
                }
                if (combinedUser.getValidUnisPerson().getResidencyAddress() != null) {
                    createUnisAddress(combinedUser.getValidUnisPerson().getResidencyAddress(), true, mailingAddressIsSameLikeResidency)
                            .ifPresent(userAddressEditationRequestList::add);
                }
                // Addresses are set only when at least one entry was built.
                if (!userAddressEditationRequestList.isEmpty()) {
                    personEditationRequest.setAddresses(Optional.of(userAddressEditationRequestList));
                }
            }

            // b. Identifikátory - jako id nastavuji vždy GuId, NetId i cardNumber
            personEditationRequest.setGuId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));
            // The UNIS id is stored in three places: GuId, NetId and, further down, the card
            // number.
            personEditationRequest.setNetId(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));

            // c. Informace od Registrací
            ReaderAccountEditationRequest readerAccount = ReaderAccountEditationRequest.ofEmpty();
            // The registration date is set to today only when the request creates a new person.
            if (personEditationRequest.isCreation()) {
                readerAccount.setRegistrationDate(Optional.of(LocalDate.now()));
            }
            // An empty result from stage 3 leaves the expiration date unset on the request.
            resolveExpirationDate(combinedUser).ifPresent(endDate ->
                    readerAccount.setRegistrationExpirationDate(Optional.of(endDate)));
            readerAccount.setCardNumber(Optional.ofNullable(StringUtil.notBlankTrimmedString(combinedUser.getValidUnisPerson().getId())));

            // The category is not changed for an ending relation. When there is no mapping match,
            // the category is also left unset.
            if (!endRelation) {
                Optional<String> bestReaderCategoryMatch = getBestReaderCategoryMatch(combinedUser.getValidUnisPerson());
                bestReaderCategoryMatch.ifPresent(s -> readerAccount.setReaderCategory(Optional.of(readerCategoryLoader.getById(s))));
            }

            // Every request carries exactly one reader account.
            personEditationRequest.setReaderAccounts(Optional.of(List.of(readerAccount)));

            // d. Informace o studiu
            ValidUnisPersonRelation unisRelation = combinedUser.getValidUnisPerson().getRelation();
            // The education level is set as "abbrev / title", and only when both parts are
            // non-null.
            if (unisRelation.getOrgUnitAbbrev() != null && unisRelation.getOrgUnitTitle() != null) {
                personEditationRequest.setEducationLevel(Optional.ofNullable(StringUtil.joinSkippingBlanksAndNulls(" / ", unisRelation.getOrgUnitAbbrev(), unisRelation.getOrgUnitTitle())));
            }
            if (unisRelation.getStudyFormCode() != null) {
                // The study form code is followed by the interruption in parentheses, when there
                // is one. The result is then joined with the study type code using " / ", and
                // blank or null parts are skipped.
                String studyFormCode = StringUtil.joinSkippingBlanksAndNulls(" ", unisRelation.getStudyFormCode(),
                        unisRelation.getStudyInterruption() == null ? "" : "(p\u0159er. " + unisRelation.getStudyInterruption() + ")");
                personEditationRequest.setSchoolClass(Optional.ofNullable(StringUtil.joinSkippingBlanksAndNulls(" / ", studyFormCode, unisRelation.getStudyTypeCode())));
            }

            return personEditationRequest;
        } catch (RuntimeException e) {
            // The event is saved first, then the error is logged with its message only, without a
            // stack trace.
            eventer.save("unis-sync-error", authenticationHolder.getCurrentAuth(), currentDepartment, "UserNetId: %s -> Synchronization Error -> %s".formatted(combinedUser.getValidUnisPerson().getId(), e.getMessage()));
            log.error("UserNetId: {} -> Synchronization Error -> {}", combinedUser.getValidUnisPerson().getId(), e.getMessage());
            return null;
        }
    }

    /**
     * Returns empty when city, postal code, street-with-number and country code are all missing,
     * so placeholder addresses are not sent.
     */
    private Optional<UserAddressEditationRequest> createUnisAddress(UnisAddress unisAddress, boolean permanent, boolean mailing) {
        String city = StringUtil.notEmptyString(unisAddress.getCity());
        String postalCode = StringUtil.notEmptyString(unisAddress.getZipCode());
        // Street and house number are joined with a space, skipping blank or null parts.
        String streetAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(" ", unisAddress.getStreet(), unisAddress.getNumber()));
        String stateCountryCode = StringUtil.notEmptyString(unisAddress.getCountryCode());
        if (city == null && postalCode == null && streetAddress == null && stateCountryCode == null) {
            return Optional.empty();
        }

        // UNIS supplies a numeric country code, which is resolved through Country.getByNumeric. A
        // missing code gives a null country.
        Country country = stateCountryCode == null ? null : Country.getByNumeric(stateCountryCode);
        return Optional.of(new UserAddressEditationRequest(permanent, mailing, ContactSource.EXTERNAL_UNIS, streetAddress, city, country, postalCode));
    }

    private @NonNull Optional<String> getBestReaderCategoryMatch(ValidUnisPerson unisUser) {
        ValidUnisPersonRelation unisRelation = unisUser.getRelation();
        // Passes the relation's type, org unit, residency, study type, study form, course code and
        // course type to UnisCategoryMapping. The result is empty when nothing matches.
        return UnisCategoryMapping.getBestReaderCategoryMatch(unisRelation.getRelationType(), unisRelation.getOrgUnitAbbrev(), unisRelation.getStudyResidency(), unisRelation.getStudyTypeCode(), unisRelation.getStudyFormCode(), unisRelation.getCourseCode(), unisRelation.getCourseTypeId());
    }

    private Set<Person> getExistingForeignUsers(List<String> allUserIdsFromServer, Department currentDepartment) {
        // The ids are searched in chunks of 100, each one a search of the department and its
        // subdepartments by case-insensitive net ID.
        List<User> allExistingUsers = DataUtils.loadInChunksWithoutPostSorting(allUserIdsFromServer, 100, foreignSystemIdsChunk ->
                userSearchLoader.getContent(Range.forAll(), p -> {
                    p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllSubdepartmentsIncludingThis(currentDepartment));
                    p.set(UserConstants.SearchParams.CASE_INSENSITIVE_NET_ID, foreignSystemIdsChunk);
                })
        );

        // The HashSet removes users returned more than once. Each user must be a Person, and
        // Assert.isInstanceOf throws IllegalArgumentException otherwise.
        return new HashSet<>(allExistingUsers)
                .stream().map(user -> {
                    Assert.isInstanceOf(Person.class, user);
                    return (Person) user;
                })
                .collect(Collectors.toSet());
    }
}
