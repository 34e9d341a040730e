package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.geo.Country;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.sync.SyncItem;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.OptionalUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sol.datatypes.NormalizedSolUser;
import cz.sollania.portaro.ext.synchronizer.ForeignSystemUserLoader;
import cz.sollania.portaro.ext.synchronizer.matcher.SyncedUsersComparatorFunction;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationCommand;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserEmailEditationCommand;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.ReaderAccountEditationCommand;
import cz.sollania.portaro.user.edit.command.SourcedEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.UserAddressEditationCommand;
import cz.sollania.portaro.user.edit.command.UserRecordEditationCommand;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.beans.ConstructorProperties;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Třída pro načítání uživatelů daného oddělení ze systému SOL.
 */
@Slf4j
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "solStudentReaderCategoryProvider",
        "solTeacherReaderCategoryProvider",
        "synchronizationByFirstAndSecondNameEnabledProvider",
        "userSearchLoader",
        "readerCategoryLoader",
        "departmentAccessor",
        "normalizedSolUserLoader",
        "syncedUsersCompareFunction",
        "phoneNumberValidator"
}))
public class SolUserLoader implements ForeignSystemUserLoader {

    /** Poskytovatel kategorie čtenáře, kterou dostanou všichni čtenáři označení jako žáci. */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> solStudentReaderCategoryProvider;

    /** Poskytovatel kategorie čtenáře, kterou dostanou všichni čtenáři označení jako učitelé nebo ostatní. */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> solTeacherReaderCategoryProvider;

    /** Poskytovatel hodnoty příznaku, zda probíhá synchronizace dle příjmení a křestního jména uživatele kromě synchronizace dle ID SOL uživatele. */
    @NonNull
    private final ContextualProvider<Department, Boolean> synchronizationByFirstAndSecondNameEnabledProvider;

    /** Načítač uživatelů z databáze. */
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    /** Načítač kategorie čtenáře z databáze. */
    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;

    /** Načítač hierarchie oddělení. */
    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    /** Zavaděč uživatelů SOL pro konkrétní oddělení. */
    @NonNull
    private final ContextualProvider<Department, List<NormalizedSolUser>> normalizedSolUserLoader;

    /** Porovnávač uživatelů SOL a uživatelů z databáze. */
    @NonNull
    private final SyncedUsersComparatorFunction<Department, NormalizedSolUser> syncedUsersCompareFunction;

    /** Normalizátor a validátor telefonního čísla uživatele. */
    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    /** Kód typu osoby žáka. */
    private static final String PERSON_TYPE_STUDENT = "S";

    /** Kód typu osoby učitele. */
    private static final String PERSON_TYPE_TEACHER = "U";

    /** Kód typu osoby ostatního. */
    private static final String PERSON_TYPE_OTHER = "O";

    /**
     * Kombinuje načtení externích uživatelů ze SOL a existujících uživatelů v databázi.
     *
     * @param currentDepartment Aktuální oddělení.
     * @param currentAuth       Data o aktuálně přihlášeném uživateli jeho seznamu autorizací.
     * @return Seznam, který obsahuje existující uživatele a novou verzi externích uživatelů ze SOL.
     */
    @Override
    public List<UserRecordEditationCommand<PersonEditationCommand>> getForeignUsersFromServer(
            final Department currentDepartment,
            @NonNull final UserAuthentication currentAuth
    ) {
        // načíst externí uživatele ze SOL
        final List<NormalizedSolUser> externalUsers = normalizedSolUserLoader.getOn(currentDepartment);

        // načíst existující uživatele v systému
        final Set<Person> dbUsers = getAllInvolvedDbUsers(currentDepartment);

        // zkusit spojit existující uživatele s externími ze SOL
        final List<SyncItem<Person, NormalizedSolUser>> bothAndDbOnlyUsers = ListUtil.convert(dbUsers, existingDbUser ->
                tryToConnectWithExternalUser(existingDbUser, externalUsers, currentDepartment));

        // přidat externí uživatele, kteří nebyli nalezeni v PortaRo, jako nové uživatele k uložení
        final List<SyncItem<Person, NormalizedSolUser>> newExternalUsers = externalUsers.stream()
                .map(solUser -> addNewSolUser(solUser, dbUsers, currentDepartment))
                .filter(Objects::nonNull).toList();

        // Paired and inactivated database users come first, followed by the SOL users that are
        // new.
        final List<SyncItem<Person, NormalizedSolUser>> allUsers = ListUtil.union(bothAndDbOnlyUsers, newExternalUsers);

        // Each pair becomes a command that edits only the user data.
        return ListUtil.convert(allUsers, userSync -> (UserRecordEditationCommand<PersonEditationCommand>)
                UserRecordEditationCommand.ofUserEditationOnly(mapUserToPersonEditationCommand(userSync, currentDepartment)));
    }

    /**
     * Načte všechny uživatele ze databáze v odděleních.
     *
     * @param ctx Kontext oddělení, ze kterého se načítají čtenáři.
     * @return Kolekce nalezených uživatelů.
     */
    private Set<Person> getAllInvolvedDbUsers(final Department ctx) {
        final List<User> allExistingUsers = userSearchLoader.getContent(RangePaging.forAll(), params -> {
            // Users are searched in the whole subtree of the current department, not only in the
            // department itself.
            params.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
            // With name matching turned off, only users that already have a SOL id are loaded.
            // Users without a SOL id then never take part: they are never paired and never
            // inactivated, and any SOL user equal to them is offered as new.
            if(!synchronizationByFirstAndSecondNameEnabledProvider.getOn(ctx)) {
                params.set(UserConstants.SearchParams.NOT_NULL_SOL_ID, true);
            }
        });

        // Every loaded user is treated as a Person. The set removes duplicates and cannot be
        // modified, and it is shared by both matching passes.
        return ListUtil.castItems(allExistingUsers, Person.class).collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Pokusí se připojit uživatele z databáze k některému z načtených externích uživatelů ze SOL.
     *
     * @param existingDbUser    Uživatel z databáze.
     * @param externalUsers     Externí uživatelé ze SOL.
     * @param currentDepartment Aktuální oddělení.
     * @return Přehled, který popisuje aktuální/nový stav, resp. dvojici uživatel z databáze a ze systému SOL.
     */
    public SyncItem<Person, NormalizedSolUser> tryToConnectWithExternalUser(
            final Person existingDbUser,
            final List<NormalizedSolUser> externalUsers,
            final Department currentDepartment
    ) {
        // First keep every SOL user the comparator treats as equal, then let it choose a single
        // one. If none is chosen, the result has no external side and the user is later
        // inactivated.
        final List<NormalizedSolUser> solUsers = ListUtil.filter(externalUsers, externalUser -> syncedUsersCompareFunction
                .areEqual(externalUser, existingDbUser, currentDepartment));

        final Optional<NormalizedSolUser> solUserOpt = syncedUsersCompareFunction.getBestMatch(solUsers, existingDbUser, currentDepartment);

        return SyncItem.ofOptionalExternal(existingDbUser, solUserOpt);
    }

    /**
     * Zkontroluje, zda je možné k existujícím uživatelům přidat externího uživatele jako nového.
     *
     * @param solUser           Externí uživatel ze SOL.
     * @param existingDbUsers   Existující uživatelé v databázi.
     * @param currentDepartment Aktuální oddělení.
     * @return Přehled, který popisuje aktuální/nový stav, resp. externího uživatele, který není v databázi.
     */
    public SyncItem<Person, NormalizedSolUser> addNewSolUser(
            final NormalizedSolUser solUser,
            final Set<Person> existingDbUsers,
            final Department currentDepartment
    ) {
        // This uses areEqual against every loaded user, not the best match. A SOL user equal to
        // any database user is therefore never offered as new, even if that database user was
        // paired with a different SOL user.
        final boolean userIsNotFound = existingDbUsers.stream()
                .noneMatch(dbUser -> syncedUsersCompareFunction.areEqual(solUser, dbUser, currentDepartment));

        if (userIsNotFound) {
            return SyncItem.ofWithoutInternal(solUser);
        }

        // A null result means the SOL user already exists. The caller drops it with a nonNull
        // filter.
        return null;
    }

    /**
     * Vytvoří z daného synchronizovaného příkazu editovat uživatele (nebo případně cokoliv jiného) konkrétní buď nového uživatele nebo existujícího editovaného nebo neaktivního z tohoto přehledu.
     *
     * @param userSync          Přehled, který popisuje aktuální/nový stav, resp. dvojici uživatel z databáze a ze systému SOL (nebo stav samostatně dle situace).
     * @param currentDepartment Aktuální oddělení.
     * @return Příkaz pro editaci uživatele.
     */
    private PersonEditationCommand mapUserToPersonEditationCommand(
            final SyncItem<Person, NormalizedSolUser> userSync,
            final Department currentDepartment
    ) {
        // A pair with only a SOL side is a new user; one with both sides is an edit; one with only
        // a database side is an inactivation.
        if (userSync.internal().isEmpty() && userSync.external().isPresent()) {
            return mapNewUserToPersonEditationCommand(userSync.external().get(), currentDepartment);
        } else if (userSync.internal().isPresent() && userSync.external().isPresent()) {
            return mapEditedUserToPersonEditationCommand(userSync.external().get(), userSync.internal().get(), currentDepartment);
        } else if (userSync.internal().isPresent()) {
            // A database user with no matching SOL user is not deleted. It is turned into an
            // inactivation command that only carries the id and an expired reader account.
            return mapInactivatedUserToPersonEditationCommand(userSync.internal().get());
        } else {
            // The pairs are built either from a database user or from a SOL user, so a pair with
            // neither side cannot arise here.
            throw new IllegalStateException();
        }
    }

    /**
     * Vytvoří z daného uživatele ze systému SOL a existujícího uživatele v databázi příkaz pro editaci existujícího uživatele.
     *
     * @param solUser   Uživatel ze SOL.
     * @param dbUser    Uživatel z databáze.
     * @param currentDepartment Aktuální oddělení.
     * @return Příkaz pro editaci uživatele.
     */
    private PersonEditationCommand mapEditedUserToPersonEditationCommand(
            @NonNull final NormalizedSolUser solUser,
            @NonNull final Person dbUser,
            final Department currentDepartment
    ) {
        // An edit is built exactly like a new user, with the database id added afterwards. Every
        // value SOL supplies therefore replaces the stored value, and all lists use the same
        // per-source merge mode.
        final PersonEditationCommand personEditationCommand = mapNewUserToPersonEditationCommand(solUser, currentDepartment);
        personEditationCommand.setId(dbUser.getId());

        return personEditationCommand;
    }

    /**
     * Vytvoří z daného uživatele znemožnění pro jeho editaci k označení jako neaktivní.
     *
     * @param user Uživatel, kterého je nutné označit jako neaktivního.
     * @return Příkaz pro inaktivaci uživatele z PortaRo.
     */
    private PersonEditationCommand mapInactivatedUserToPersonEditationCommand(
            @NonNull final Person user
    ) {
        // Only the id and the reader account are filled in, so no other stored data of the user is
        // changed.
        final PersonEditationCommand personEditationCommand = new PersonEditationCommand();
        personEditationCommand.setId(user.getId());

        final ReaderAccountEditationCommand readerAccount = ReaderAccountEditationCommand.ofEmpty();

        // registrace skončila včera
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().minusDays(1L)));
        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

        return personEditationCommand;
    }

    /**
     * Z daného uživatele vytvoří příkaz, který je ho platné uložit jako nového uživatele v systému PortaRo.
     *
     * @param user              Uživatel ze systému SOL.
     * @param currentDepartment Aktuální oddělení.
     * @return Upravený uživatel pro uložení do systému PortaRo.
     */
    private PersonEditationCommand mapNewUserToPersonEditationCommand(
            @NonNull final NormalizedSolUser user,
            final Department currentDepartment
    ) {
        final PersonEditationCommand personEditationCommand = new PersonEditationCommand();

        personEditationCommand.setSolId(Optional.of(user.getId()));

        // A blank first name is left unset rather than stored as empty, so it does not overwrite a
        // stored value.
        if (StringUtil.hasTrimmedLength(user.getFirstName())) {
            personEditationCommand.setFirstName(Optional.of(user.getFirstName()));
        }

        // Optional.of rejects null, so the SOL user must always have a last name. Because of this
        // the name source is always set to SOL, even when the first name is blank.
        personEditationCommand.setLastName(Optional.of(user.getLastName()));
        if (OptionalUtil.isNotNullAndPresent(personEditationCommand.getFirstName()) || OptionalUtil.isNotNullAndPresent(personEditationCommand.getLastName())) {
            personEditationCommand.setNameSource(Optional.of(SourceOfData.EXTERNAL_SOL));
        }

        final ReaderAccountEditationCommand readerAccount = ReaderAccountEditationCommand.ofEmpty();

        // Every type code is checked on its own, so a user marked both teacher and student gets
        // the teacher category here, and the student branch below then overwrites it. A student
        // type always wins.
        if (ListUtil.hasLength(user.getPersonType())) {
            if (user.getPersonType().contains(PERSON_TYPE_TEACHER) || user.getPersonType().contains(PERSON_TYPE_OTHER)) {
                final ReaderCategory teacherReaderCategory = readerCategoryLoader.getById(solTeacherReaderCategoryProvider.getOn(currentDepartment));
                readerAccount.setReaderCategory(Optional.of(teacherReaderCategory));
            }

            // This check has to stay after the teacher/other branch so the student category
            // overrides it. A school class is stored only for students, and only when it is not
            // blank.
            if (user.getPersonType().contains(PERSON_TYPE_STUDENT)) {
                if (StringUtil.hasTrimmedLength(user.getSchoolClass())) {
                    personEditationCommand.setSchoolClass(Optional.of(user.getSchoolClass()));
                }

                final ReaderCategory studentReaderCategory = readerCategoryLoader.getById(solStudentReaderCategoryProvider.getOn(currentDepartment));
                readerAccount.setReaderCategory(Optional.of(studentReaderCategory));
            }
        }

        // registrace platí ještě sedm dní od dnešního dne
        readerAccount.setRegistrationExpirationDateAndRegistrationToNowIfEmpty(Optional.of(LocalDate.now().plusDays(7L)));

        personEditationCommand.setReaderAccounts(Optional.of(List.of(readerAccount)));

        // An invalid e-mail is skipped silently, and the user is still synchronised without it.
        if (StringUtil.isValidEmailAddress(user.getEmail())) {
            personEditationCommand.setEmails(Optional.of(SourcedEditableList.ofSingleSource(
                    new UserEmailEditationCommand(user.getEmail(), SourceOfData.EXTERNAL_SOL),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)
            ));
        }

        // The number is validated before conversion, so toE164 only ever sees numbers the
        // validator accepted. An invalid or blank phone is simply left out.
        if (StringUtil.hasTrimmedLength(user.getPhone()) && phoneNumberValidator.apply(user.getPhone())) {
            personEditationCommand.setPhoneNumbers(Optional.of(SourcedEditableList.ofSingleSource(
                    new PhoneNumberEditationCommand(phoneNumberValidator.toE164(user.getPhone()), true, SourceOfData.EXTERNAL_SOL),
                    SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE)
            ));
        }

        getUserAddress(user).ifPresent(address -> personEditationCommand.setAddresses(Optional.of(SourcedEditableList.ofSingleSource(
                address,
                SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND_AND_EXCLUDE_BY_SOURCE
        ))));

        // datum nacrození a nastavení zdroje v případě existence
        personEditationCommand.setBirthDate(Optional.ofNullable(user.getBirthDate()));
        // The life-date source is marked as SOL only when SOL actually supplied a birth date. The
        // birth date itself is set even when it is empty.
        if(OptionalUtil.isNotNullAndPresent(personEditationCommand.getBirthDate())) {
            personEditationCommand.setLifeDateSource(Optional.of(SourceOfData.EXTERNAL_SOL));
        }

        return personEditationCommand;
    }

    /**
     * Pokusí se vytvořit z adresy uživatele ze SOL adresu, která je použitelná v PortaRo.
     *
     * @param user Uživatel ze SOL.
     * @return Adresa ze SOL nebo {@link Optional#empty()}, pokud žádný data o adrese nejsou poskytnuty.
     */
    private Optional<UserAddressEditationCommand> getUserAddress(final NormalizedSolUser user) {
        final String city = StringUtil.notEmptyString(user.getCity());
        final String postalCode = StringUtil.notEmptyString(user.getPostalCode());
        // The house number and orientation number are joined with a slash, then joined to the
        // street with a space, skipping blank parts. For example, street "Main", house number "12"
        // and orientation number "3" give "Main 12/3", and a missing orientation number gives
        // "Main 12".
        final String personAddress = StringUtil.notEmptyString(StringUtil.joinSkippingBlanksAndNulls(
                " ",
                user.getStreet(),
                StringUtil.joinSkippingBlanksAndNulls("/", user.getHouseNumber(), user.getOrientationHouseNumber())
        ));

        // An address is produced as soon as any one of city, postal code or street line is
        // present. The missing parts stay null.
        if (city == null && postalCode == null && personAddress == null) {
            return Optional.empty();
        }

        // The country is always set to CZE, whatever SOL sends.
        return Optional.of(new UserAddressEditationCommand(true, true, SourceOfData.EXTERNAL_SOL, personAddress, city, postalCode, Country.CZE));
    }
}
