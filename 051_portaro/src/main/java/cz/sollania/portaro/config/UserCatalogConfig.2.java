package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.ill.IllSettingKeys;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.contact.ContactValueComparator;
import cz.sollania.portaro.user.contact.UserAddressValueComparator;
import cz.sollania.portaro.user.edit.UserDefaultsProvider;
import cz.sollania.portaro.user.edit.UserEditationRequestApplier;
import cz.sollania.portaro.user.edit.UserFullRegistrationReaderCategoryPredicate;
import cz.sollania.portaro.user.edit.applier.AddressValueResolver;
import cz.sollania.portaro.user.edit.applier.BirthNumberValueResolver;
import cz.sollania.portaro.user.edit.applier.DefaultebleSetValueApplier;
import cz.sollania.portaro.user.edit.applier.EmailValueResolver;
import cz.sollania.portaro.user.edit.applier.IdCardValueResolver;
import cz.sollania.portaro.user.edit.applier.InputableAndDefaultableSetValueApplier;
import cz.sollania.portaro.user.edit.applier.PaymentAccountValueResolver;
import cz.sollania.portaro.user.edit.applier.PhoneNumberValueResolver;
import cz.sollania.portaro.user.edit.applier.SimpleSetValueApplier;
import cz.sollania.portaro.user.edit.applier.UserServicePropertyValueResolver;
import cz.sollania.portaro.user.prop.UserServicePropertyValueComparator;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static cz.sollania.portaro.commons.util.ListUtil.mergeOrAppend;
import static cz.sollania.portaro.commons.util.ListUtil.notNullList;
import static cz.sollania.portaro.config.SettingKeys.BUILDINGS_DEFAULT;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY;
import static cz.sollania.portaro.config.SettingKeys.DEFAULT_READER_CATEGORY;
import static cz.sollania.portaro.id.UuidGenerator.forIdentifier;
import static cz.sollania.portaro.user.UserSettingKeys.USER_DEFAULT_DEPARTMENT;
import static cz.sollania.portaro.user.edit.command.DepartmentEditationMode.OVERWRITE_ALL;
import static cz.sollania.portaro.user.registration.RegistrationSettingKeys.NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION;
import static java.util.Optional.ofNullable;

/**
 * Spring configuration for how user edit requests are applied to user objects, and for the
 * defaults used when values are missing.
 */
@RequiredArgsConstructor
@Configuration
public class UserCatalogConfig {

    /**
     * All dependencies are required and injected through the Lombok-generated constructor.
     */
    @NonNull private final SecurityAccessor securityAccessor;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final Codebook<ReaderCategory, String> readerCategoryLoader;
    @NonNull private final Codebook<Department, Integer> departmentLoader;
    @NonNull private final Codebook<LibrarianGroup, Integer> librarianGroupLoader;
    @NonNull private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    @NonNull private final UserStringGenerator prettyUserNameGenerator;

    @Bean
    public UserEditationRequestApplier userEditationRequestApplier() {
        // Builds the applier from one value applier per user property, grouped by the type that
        // owns the property: user, person, institution, library, software, reader role and editor
        // account. Simple appliers copy a requested value. Defaultable ones fill a fallback when
        // no value is present, and inputable ones compute that fallback from the request input.
        return new UserEditationRequestApplier(
                passwordEncoder(),
                userBarCodeValidatorProvider,
                prettyUserNameGenerator,
                new SimpleSetValueApplier<>(User::setId, User::getId),
                new SimpleSetValueApplier<>(User::setRid, User::getRid),
                new SimpleSetValueApplier<>(User::setActivationEventId, User::getActivationEventId, (editingUser, activationRequest) -> activationRequest == null ? null :
                        activationRequest ?
                                ofNullable(editingUser.getActivationEventId()).orElse(forIdentifier()) :
                                null,
                        Objects::equals
                ),
                new SimpleSetValueApplier<>(User::setUsername, User::getUsername),
                new SimpleSetValueApplier<>(User::setSyncId, User::getSyncId),
                new SimpleSetValueApplier<>(User::setEmails, User::getEmails, new EmailValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setPhoneNumbers, User::getPhoneNumbers, new PhoneNumberValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setAddresses, User::getAddresses, new AddressValueResolver(), userAddressValueComparator()::listEqual),
                new SimpleSetValueApplier<>(User::setUserServiceProperties, User::getUserServiceProperties, new UserServicePropertyValueResolver(), userServicePropertyValueComparator()::listEqual),
                new InputableAndDefaultableSetValueApplier<>(User::setReadableDepartments, User::getReadableDepartments, (input, user) -> userDefaultsProvider().getDefaultReadableDepartments(input.ctx(), input.currentAuth()),
                        (editingUser, readableDepartmentRequests) -> {
                            // Builds a fresh list and never edits the user's list in place, so the
                            // applier can compare the old and new values with Objects::equals and
                            // see a change.
                            ArrayList<Department> res = new ArrayList<>();
                            // Any mode other than OVERWRITE_ALL keeps the user's current readable
                            // departments and merges the request into them. OVERWRITE_ALL starts
                            // from an empty list, so the request replaces everything and an empty
                            // request clears the list.
                            if (readableDepartmentRequests.editationMode() != OVERWRITE_ALL) {
                                // notNullList guards against a user with no readable departments
                                // yet. The editable departments branch below has no such guard.
                                res.addAll(notNullList(editingUser.getReadableDepartments()));
                            }
                            // Requested departments are merged by equals, so a department that is
                            // already present keeps its slot and is not appended again. For
                            // example, existing [A, B] with request [B, C] in a non-overwrite mode
                            // gives [A, B, C].
                            readableDepartmentRequests.list().forEach(department ->
                                    mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department), department, existingDepartment -> existingDepartment)
                            );
                            // Order is kept: existing departments come first, then new ones in the
                            // order they were requested.
                            return res;
                        }
                        , Objects::equals
                ),
                //person
                new SimpleSetValueApplier<>(Person::setFirstName, Person::getFirstName),
                new SimpleSetValueApplier<>(Person::setMiddleName, Person::getMiddleName),
                new SimpleSetValueApplier<>(Person::setLastName, Person::getLastName),
                new SimpleSetValueApplier<>(Person::setNameSource, Person::getNameSource),
                new SimpleSetValueApplier<>(Person::setDegree, Person::getDegree),
                new SimpleSetValueApplier<>(Person::setSuffixDegree, Person::getSuffixDegree),
                new SimpleSetValueApplier<>(Person::setDegreeSource, Person::getDegreeSource),
                new SimpleSetValueApplier<>(Person::setGender, Person::getGender),
                new SimpleSetValueApplier<>(Person::setGenderSource, Person::getGenderSource),
                new SimpleSetValueApplier<>(Person::setBirthDate, Person::getBirthDate),
                new SimpleSetValueApplier<>(Person::setDeathDate, Person::getDeathDate),
                new SimpleSetValueApplier<>(Person::setLifeDateSource, Person::getLifeDateSource),
                new SimpleSetValueApplier<>(Person::setGuId, Person::getGuId),
                new SimpleSetValueApplier<>(Person::setNetId, Person::getNetId),
                new SimpleSetValueApplier<>(Person::setOpenidId, Person::getOpenidId),
                new SimpleSetValueApplier<>(Person::setBakalari, Person::getBakalari),
                new SimpleSetValueApplier<>(Person::setSolId, Person::getSolId),
                new SimpleSetValueApplier<>(User::setSyncId, User::getSyncId),
                new SimpleSetValueApplier<>(Person::setJob, Person::getJob),
                new SimpleSetValueApplier<>(Person::setJobAddress, Person::getJobAddress),
                new SimpleSetValueApplier<>(Person::setEducationLevel, Person::getEducationLevel),
                new SimpleSetValueApplier<>(Person::setSchoolClass, Person::getSchoolClass),
                new SimpleSetValueApplier<>(Person::setIdentityCardNumber, Person::getIdentityCardNumber),
                new SimpleSetValueApplier<>(Person::setMojeIdValid, Person::isMojeIdValid),
                new SimpleSetValueApplier<>(Person::setMojeIdLastUpdateDate, Person::getMojeIdLastUpdateDate),
                new SimpleSetValueApplier<>(Person::setIdCards, Person::getIdCards, new IdCardValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(Person::setPaymentAccounts, Person::getPaymentAccounts, new PaymentAccountValueResolver(), contactValueComparator()::listEqual),
                new SimpleSetValueApplier<>(Person::setBirthNumbers, Person::getBirthNumbers, new BirthNumberValueResolver(), contactValueComparator()::listEqual),
                //institution
                new SimpleSetValueApplier<>(Institution::setName, Institution::getName),
                new SimpleSetValueApplier<>(Institution::setIco, Institution::getIco),
                new SimpleSetValueApplier<>(Institution::setDic, Institution::getDic),
                new SimpleSetValueApplier<>(Institution::setHomepageUrl, Institution::getHomepageUrl),
                new SimpleSetValueApplier<>(Institution::setName, Institution::getName),
                //library
                new SimpleSetValueApplier<>(Library::setSigla, Library::getSigla),
                //software
                new SimpleSetValueApplier<>(Software::setName, Software::getName),
                new DefaultebleSetValueApplier<>(Software::setWebCrawler, Software::getWebCrawler, () -> false),
                //readerRole
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setDepartment, ReaderRole::getDepartment, (input,readerRole) -> userDefaultsProvider().getOriginalDepartment(input.ctx())),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setCardNumber, ReaderRole::getCardNumber, (input,user) -> autogenerateUserCardNumber().getOn(input.ctx()) ?
                        cardNumberSequenceItemLoader().getNext(input.readableDepartments()).map(Valuable::getValue).orElse(null)
                        : null),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setBarCode, ReaderRole::getBarCode, (input,reader) -> autogenerateUserBarcode().getOn(input.ctx()) ?
                        readerBarCodeSequenceItemLoader().get(ofNullable(reader.getDepartment()).orElse(input.ctx())).map(Valuable::getValue).orElse(null)
                        : null
                ),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setRegistrationDate, ReaderRole::getRegistrationDate, (input,readerRole) -> userDefaultsProvider().getDefaultRegistrationDate().orElse(null)),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setRegistrationExpirationDate, readerRole -> readerRole.getRegistrationExpirationDate().orElse(null), (input,readerRole) -> userDefaultsProvider().getDefaultRegistrationExpirationDate().orElse(null)),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setReaderCategory, ReaderRole::getReaderCategory, (input,readerRole) -> userDefaultsProvider().getDefaultReaderCategory(input.isLibrary(), input.ctx(), input.currentAuth())),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setDeleted, ReaderRole::getDeleted, (input,readerRole) -> false),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setBlocked, ReaderRole::getBlocked, (input,readerRole) -> false),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setOverdueNoticesPrintType, ReaderRole::getOverdueNoticesPrintType, (input, readerRole) -> PrintType.DEFAULT_PROVIDER.get()),
                new InputableAndDefaultableSetValueApplier<>(ReaderRole::setReservationsPrintType, ReaderRole::getReservationsPrintType, (input, readerRole) -> PrintType.DEFAULT_PROVIDER.get()),
                new SimpleSetValueApplier<>(ReaderRole::setNote, ReaderRole::getNote),
                new SimpleSetValueApplier<>(ReaderRole::setLibrarianMessage, ReaderRole::getLibrarianMessage),
                new SimpleSetValueApplier<>(ReaderRole::setRfid, ReaderRole::getRfid),
                //editorAccount
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setGroup, EditorAccount::getGroup, (input, editorAccount) -> defaultEditorAccountGroup().getOn(input.ctx())),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setWithServicePrivileges, EditorAccount::getWithServicePrivileges, (input, editorAccount) -> false),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setActive, EditorAccount::getActive, (input, editorAccount) -> true),
                new InputableAndDefaultableSetValueApplier<>(EditorAccount::setEditLevel, EditorAccount::getEditLevel, (input, editorAccount) -> defaultEditorAccountEditLevel().getOn(input.ctx())),
                new SimpleSetValueApplier<>(EditorAccount::setValidationCode, EditorAccount::getValidationCode),
                //editingPerson
                new InputableAndDefaultableSetValueApplier<>(User::setEditableDepartments, User::getEditableDepartments, (input, user) -> input.editorAccounts().isEmpty() ? List.of() : userDefaultsProvider().getDefaultEditableDepartments(input.ctx()),
                        (editingPerson, requestEditableDepartments) -> {
                            // Mirrors the readable departments merge, but only for departments a
                            // user may edit.
                            ArrayList<Department> res = new ArrayList<>();
                            // Outside OVERWRITE_ALL the current editable departments are kept.
                            // Here getEditableDepartments is read directly, with no null guard.
                            if (requestEditableDepartments.editationMode() != OVERWRITE_ALL) {
                                res.addAll(editingPerson.getEditableDepartments());
                            }
                            // Requested departments are merged by equals, so repeats in the
                            // request or departments already held are not duplicated.
                            requestEditableDepartments.list().forEach(department ->
                                    mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department), department, existingDepartment -> existingDepartment)
                            );
                            // A new list is returned so that Objects::equals against the old value
                            // detects a change.
                            return res;
                        }
                        , Objects::equals
                )
        );
    }

    /**
     * Group for new editor accounts, read per department. A missing setting short-circuits to null
     * and skips the group lookup.
     */
    @NonNull
    private ContextualProvider<Department, LibrarianGroup> defaultEditorAccountGroup() {
        // andThenFastReturningNull only calls getById when the setting value is not null.
        return settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EDITOR_ACCOUNT_GROUP)
                .andThenFastReturningNull(librarianGroupLoader::getById);
    }

    /**
     * Edit level for new editor accounts, read per department and converted with
     * EditLevel.fromValue.
     */
    @NonNull
    private ContextualProvider<Department, EditLevel> defaultEditorAccountEditLevel() {
        // Unlike the group, this uses andThen, so fromValue also runs when the setting is missing.
        return settingLoader.getDepartmentedProvider(SettingKeys.DEFAULT_EDITOR_ACCOUNT_EDIT_LEVEL)
                .andThen(EditLevel::fromValue);
    }

    /**
     * When this per-department setting is on, a reader with no barcode gets the next value from
     * the barcode sequence. The reader's own department is used first, falling back to the request
     * context.
     */
    @NonNull
    private ContextualProvider<Department, @NonNull Boolean> autogenerateUserBarcode() {
        return settingLoader.getDepartmentedProvider(SettingKeys.AUTOGENERATE_USER_BARCODE);
    }

    /**
     * When this per-department setting is on, a reader with no card number gets the next value
     * from the card number sequence, keyed by the request's readable departments. If the sequence
     * yields nothing, the card number stays null.
     */
    @NonNull
    private ContextualProvider<Department, @NonNull Boolean> autogenerateUserCardNumber() {
        return settingLoader.getDepartmentedProvider(SettingKeys.AUTOGENERATE_USER_CARD_NUMBER);
    }

    /**
     * A new comparator is created on each call. The applier keeps only the method reference to
     * listEqual.
     */
    @NonNull
    private UserServicePropertyValueComparator userServicePropertyValueComparator() {
        return new UserServicePropertyValueComparator();
    }

    @NonNull
    private UserAddressValueComparator userAddressValueComparator() {
        return new UserAddressValueComparator();
    }

    @NonNull
    private ContactValueComparator contactValueComparator() {
        return new ContactValueComparator();
    }

    /**
     * Defaults for new users: reader category, departments and registration dates. It is a bean,
     * so the calls inside the applier lambdas go through the Spring-managed instance.
     */
    @Bean
    public UserDefaultsProvider userDefaultsProvider() {
        // The reader category inputs come in order: default after full registration, general
        // default, default for library readers, then fallback. The default department is optional,
        // and a missing setting skips the department lookup.
        return new UserDefaultsProvider(
                readerCategoryLoader,
                defaultByReaderFullRegistrationReaderCategory(),
                defaultReaderCategoryProvider(),
                settingLoader.getDepartmentedProvider(IllSettingKeys.DEFAULT_LIBRARY_READER_CATEGORY),
                fallbackReaderCategoryProvider(),
                securityAccessor,
                departmentLoader,
                settingLoader.getDepartmentedProvider(BUILDINGS_DEFAULT),
                settingLoader.getDepartmentedProvider(USER_DEFAULT_DEPARTMENT)
                        .andThenFastReturningNull(departmentLoader::getById)
                        .optionally(),
                userFullRegistrationReaderCategoryPredicate()
        );
    }

    /**
     * The general default reader category code per department. It may be null but never blank.
     */
    private ContextualProvider<Department, @cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank String> defaultReaderCategoryProvider() {
        return settingLoader.getDepartmentedProvider(DEFAULT_READER_CATEGORY);
    }

    /**
     * Reader category code to use after a reader's full registration. It may be null but never
     * blank.
     */
    @Bean
    public ContextualProvider<Department, @NullableNotBlank String> defaultByReaderFullRegistrationReaderCategory() {
        return settingLoader.getDepartmentedProvider(DEFAULT_BY_READER_FULL_REGISTRATION_READER_CATEGORY);
    }

    /**
     * Per-department list of reader category codes whose registration is not extended
     * automatically on registration.
     */
    @Bean
    public ContextualProvider<Department, List<String>> notAutoExtendingCategoriesOnRegistration() {
        return settingLoader.getDepartmentedProvider(NOT_AUTO_EXTENDING_CATEGORIES_ON_REGISTRATION);
    }

    /**
     * Decides which reader categories count as full registration. UserDefaultsProvider receives it
     * too.
     */
    @Bean
    public UserFullRegistrationReaderCategoryPredicate userFullRegistrationReaderCategoryPredicate() {
        return new UserFullRegistrationReaderCategoryPredicate();
    }
}
