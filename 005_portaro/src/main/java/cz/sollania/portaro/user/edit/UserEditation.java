/*
 * Collects edits on one user object, changing it in place, and saves them in one step. Edits
 * arrive through a command (apply, modify, map), whose nullable Optional fields decide which
 * attributes change, or through helpers for the password, contacts and reader-category sync, and
 * each edit sets the modified flag that saveIfModified checks. A save runs the before-save
 * modifier, optional validation, the registered before-save actions and the saver, then the
 * after-save handler and actions, and clears the flag. Person and institution attributes are
 * applied only when both the command and the user are of the matching type.
 */
package cz.sollania.portaro.user.edit;

import java.time.LocalDate;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.role.reader.ReaderRoleImpl;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.InstitutionEditationCommand;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.SourcedEditableListMode;
import cz.sollania.portaro.user.edit.command.SupplierAccountEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.edit.command.UserServicePropertiesEditationMode;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.handler.AfterSaveHandler;
import cz.sollania.portaro.user.edit.modifier.ContextualBeforeSaveModifier;
import cz.sollania.portaro.user.edit.request.UserAddressEditationRequestConverter;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;
import cz.sollania.portaro.user.edit.validation.UserValidator;
import cz.sollania.portaro.user.prop.UserServicePropertyCommand;
import cz.sollania.portaro.user.role.supplier.SupplierRole;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Sbira zmeny jednoho existujiciho uzivatele (jako prikaz) a uklada je najednou; saveIfModified
 * uklada jen po nejake zmene.
 */
@Slf4j
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class UserEditation<C extends UserEditationCommand, USER extends User> {

    /**
     * Every method edits this instance in place, and the same object is passed to the validator,
     * the saver, the handlers and all actions.
     */
    @NonNull USER user;
    @NonNull Department currentDepartment;
    @NonNull UserAuthentication currentAuth;
    /**
     * Yields an empty command of the kind chosen for this user; modify, apply(Consumer) and map
     * each start from a fresh one.
     */
    @NonNull Supplier<C> commandFactory;
    @NonNull Saver<UserSaveCommand<?>, User> userSaver;
    @NonNull UserValidator userValidator;
    @NonNull ContextualBeforeSaveModifier<Department> beforeSaveModifier;
    @NonNull AfterSaveHandler<? super USER> afterSaveHandler;
    @NonNull PasswordEncoder passwordEncoder;
    @NonNull UserEditationCommandConverter userEditationCommandConverter;
    @NonNull UserDefaultsProvider userDefaultsProvider;
    @NonNull UserEditationRequestApplier userEditationRequestApplier;
    @NonNull CacheCleaner userCacheCleaner;
    @NonNull Eventer eventer;

    /**
     * Once cleared, it stays cleared for every later save of this editation; the before-save
     * modifier and actions still run.
     */
    @NonFinal boolean validateBeforeSave = true;
    /**
     * Set by apply, setPassword, the contact helpers and synchronize (only when a category
     * changed); reset only at the end of a successful save.
     */
    @NonFinal boolean modified = false;
    @NonFinal boolean runAfterSaveHandlers = true;
    /**
     * Kept across saves, so a second save of the same editation runs these actions again.
     */
    List<Consumer<? super USER>> afterSaveActions = new ArrayList<>();
    List<Consumer<? super USER>> beforeSaveActions = new ArrayList<>();

    public UserEditation(@NonNull USER user, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth,
                         @NonNull Supplier<C> commandFactory, @NonNull Saver<UserSaveCommand<?>, User> userSaver, @NonNull UserValidator userValidator,
                         @NonNull ContextualBeforeSaveModifier<Department> beforeSaveModifier, @NonNull AfterSaveHandler<? super USER> afterSaveHandler,
                         @NonNull PasswordEncoder passwordEncoder, @NonNull UserEditationCommandConverter userEditationCommandConverter,
                         @NonNull UserDefaultsProvider userDefaultsProvider, @NonNull UserEditationRequestApplier userEditationRequestApplier,
                         @NonNull CacheCleaner userCacheCleaner, @NonNull Eventer eventer) {
        this.user = user;
        this.currentDepartment = currentDepartment;
        this.currentAuth = currentAuth;
        this.commandFactory = commandFactory;
        this.userSaver = userSaver;
        this.userValidator = userValidator;
        this.beforeSaveModifier = beforeSaveModifier;
        this.afterSaveHandler = afterSaveHandler;
        this.passwordEncoder = passwordEncoder;
        this.userEditationCommandConverter = userEditationCommandConverter;
        this.userDefaultsProvider = userDefaultsProvider;
        this.userEditationRequestApplier = userEditationRequestApplier;
        this.userCacheCleaner = userCacheCleaner;
        this.eventer = eventer;
    }

    public USER user() {
        return user;
    }

    /**
     * The save will not run the after-save handlers (for saves made from within such a handler's
     * work, e.g. during a registration extension).
     */
    public UserEditation<C, USER> skipAfterSaveHandlers() {
        this.runAfterSaveHandlers = false;
        return this;
    }

    /**
     * Applies the before-save modifications (e.g. the automatically resolved reader category) now;
     * the editation counts as modified when a reader account's category changed.
     */
    public UserEditation<C, USER> synchronize() {
        // Categories are collected in account order, so List.equals notices any category the
        // modifier replaced and any change in the number of accounts.
        List<ReaderCategory> before = user.getReaderAccounts().stream().map(ReaderRole::getReaderCategory).toList();
        beforeSaveModifier.modify(user, currentDepartment);
        List<ReaderCategory> after = user.getReaderAccounts().stream().map(ReaderRole::getReaderCategory).toList();
        // OR keeps an earlier modification, so a synchronize with no category change never clears
        // the flag.
        this.modified = modified || !before.equals(after);
        return this;
    }

    /**
     * Sets the new password (stored encoded), recording its "user-password-setting" event.
     */
    public UserEditation<C, USER> setPassword(@NonNull String newPassword) {
        // The event is saved before the hash is computed, so it is recorded even when encoding
        // throws; only the encoder sees the plain password.
        eventer.save("user-password-setting", currentAuth, currentDepartment, null);
        // The hash replaces the old one on the in-place user right away; nothing is stored until a
        // save.
        user.setPasswordHash(passwordEncoder.encode(newPassword));
        this.modified = true;
        return this;
    }

    /**
     * Runs the action with the saved user after each save of this editation (also when after-save
     * handlers are skipped).
     */
    public UserEditation<C, USER> afterSave(@NonNull Consumer<? super USER> action) {
        afterSaveActions.add(action);
        return this;
    }

    /**
     * Runs the action with the validated user just before each save of this editation.
     */
    public UserEditation<C, USER> beforeSave(@NonNull Consumer<? super USER> action) {
        beforeSaveActions.add(action);
        return this;
    }

    public UserEditation<C, USER> skipValidation() {
        this.validateBeforeSave = false;
        return this;
    }

    /**
     * Edituje prikaz naplneny soucasnym stavem uzivatele (seznamy v rezimu OVERWRITE_ALL) a pak ho
     * pouzije, takze udaje, na ktere edit nesahne, zustanou. Oddeleni a role nemaji zdroj udaje,
     * sourceOfData se jich netyka; udaje osoby si v prikazu nechaji sve zdroje.
     */
    public UserEditation<C, USER> modify(@NonNull Consumer<C> edit, @NonNull SourceOfData sourceOfData) {
        // The command is prefilled from the user's current departments and roles, so a list the
        // edit leaves alone is written back unchanged when apply overwrites it.
        C command = commandFactory.get();
        // The lists are copied before wrapping, so an edit that mutates the command's list does
        // not touch the user's lists before apply runs.
        command.setReadableDepartments(Optional.of(new SimpleEditableList<>(new ArrayList<>(user.getReadableDepartments()), DepartmentEditationMode.OVERWRITE_ALL)));
        command.setEditableDepartments(Optional.of(new SimpleEditableList<>(new ArrayList<>(user.getEditableDepartments()), DepartmentEditationMode.OVERWRITE_ALL)));
        command.setEditorAccounts(Optional.of(user.getEditorAccounts()));
        // One empty supplier command per existing supplier account: applySupplierAccounts only
        // checks whether the list is empty, so an untouched list keeps the account and an emptied
        // one removes it.
        command.setSupplierAccounts(Optional.of(user.getSupplierAccounts().stream().map(account -> new SupplierAccountEditationCommand()).collect(Collectors.toCollection(ArrayList::new))));
        // fillPerson copies the person's attributes into the command, so apply rewrites the fields
        // the edit does not touch with their current values.
        if (command instanceof PersonEditationCommand personCommand && user instanceof Person person) {
            userEditationCommandConverter.fillPerson(personCommand, person, null);
        }
        edit.accept(command);
        // apply always sets the modified flag, so modify marks the editation modified even when
        // the edit changes nothing.
        return apply(command);
    }

    /**
     * Jako {@link #modify(Consumer, SourceOfData)}.
     */
    public UserEditation<C, USER> apply(@NonNull Consumer<C> edit, @NonNull SourceOfData sourceOfData) {
        return modify(edit, sourceOfData);
    }

    public UserEditation<C, USER> apply(@NonNull C command) {
        // An absent Optional skips the attribute; a present one replaces or merges it depending on
        // the list mode.
        command.getReadableDepartments().ifPresent(edited -> user.setReadableDepartments(applyDepartments(user.getReadableDepartments(), edited)));
        command.getEditableDepartments().ifPresent(edited -> user.setEditableDepartments(applyDepartments(user.getEditableDepartments(), edited)));
        command.getEditorAccounts().ifPresent(this::applyEditorAccounts);
        // true keeps an existing activation event id or generates a new one, false clears it.
        // Example: active=true on a user whose id is already set leaves that id as it is.
        command.getActive().ifPresent(active -> user.setActivationEventId(active ? Optional.ofNullable(user.getActivationEventId()).orElseGet(UuidGenerator::forIdentifier) : null));
        command.getSupplierAccounts().ifPresent(this::applySupplierAccounts);
        // getUserServiceProperties returns a nullable Optional; both null and empty leave the
        // properties unchanged.
        Optional.ofNullable(command.getUserServiceProperties()).flatMap(properties -> properties).ifPresent(this::applyUserServiceProperties);
        // Only the id of the edited record is stored on the user.
        Optional.ofNullable(command.getRecordEditation()).ifPresent(recordEditation -> user.setRid(recordEditation.getRecord().getId()));
        if (command instanceof PersonEditationCommand personCommand && user instanceof Person person) {
            // Person fields follow applyValue's three states: a null field is kept, an empty
            // Optional clears it and a value sets it.
            applyValue(personCommand.getFirstName(), person::setFirstName);
            applyValue(personCommand.getMiddleName(), person::setMiddleName);
            applyValue(personCommand.getLastName(), person::setLastName);
            applyValue(personCommand.getNameSource(), person::setNameSource);
            applyValue(personCommand.getPrefixDegree(), person::setDegree);
            applyValue(personCommand.getSuffixDegree(), person::setSuffixDegree);
            applyValue(personCommand.getDegreeSource(), person::setDegreeSource);
            applyValue(personCommand.getGender(), person::setGender);
            applyValue(personCommand.getGenderSource(), person::setGenderSource);
            applyValue(personCommand.getUsername(), person::setUsername);
            applyValue(personCommand.getSyncId(), person::setSyncId);
            applyValue(personCommand.getSolId(), person::setSolId);
            applyValue(personCommand.getSchoolClass(), person::setSchoolClass);
            applyValue(personCommand.getNetId(), person::setNetId);
            // A null field leaves reader accounts alone; an empty Optional counts as an empty
            // list, which removes every reader account.
            Optional.ofNullable(personCommand.getReaderAccounts()).ifPresent(accounts -> applyReaderAccounts(accounts.orElse(List.of())));
            applyValue(personCommand.getEducationLevel(), person::setEducationLevel);
            applyValue(personCommand.getJobName(), person::setJob);
            applyValue(personCommand.getJobAddress(), person::setJobAddress);
            applyValue(personCommand.getIdentityCardNumber(), person::setIdentityCardNumber);
            applyValue(personCommand.getBirthDate(), person::setBirthDate);
            applyValue(personCommand.getDeathDate(), person::setDeathDate);
            applyValue(personCommand.getLifeDateSource(), person::setLifeDateSource);
            applyValue(personCommand.getOpenidId(), person::setOpenidId);
            applyValue(personCommand.getBakalariId(), person::setBakalari);
            applyValue(personCommand.getGuId(), person::setGuId);
            // Anything other than Boolean.TRUE, including a cleared value, stores false.
            applyValue(personCommand.getMojeIdValid(), valid -> person.setMojeIdValid(Boolean.TRUE.equals(valid)));
            applyValue(personCommand.getMojeIdLastUpdateDate(), person::setMojeIdLastUpdateDate);
            // A cleared list becomes an empty list. Otherwise applySourced matches emails by value
            // alone, and a matching existing email is replaced whole by the requested one, source
            // included.
            applyValue(personCommand.getEmails(), emails -> person.setEmails(emails == null ? new ArrayList<>() : applySourced(person.getEmails(), emails.list(), emails.mode(), emails.source(),
                    email -> Contact.createNewEmail(person.getId(), email.value(), email.source()), Contact::getSource, UserEditation::sameValue, (existing, email) -> email)));
            applyValue(personCommand.getPhoneNumbers(), phones -> person.setPhoneNumbers(phones == null ? new ArrayList<>() : applySourced(person.getPhoneNumbers(), phones.list(), phones.mode(), phones.source(),
                    phone -> Contact.createNewPhone(person.getId(), phone.getContactType(), phone.value(), phone.source()), Contact::getSource, UserEditation::sameValue, (existing, phone) -> phone)));
            // Addresses match on street, city, postal code and country; a matching address keeps
            // its existing id but takes the requested address, flags and source.
            applyValue(personCommand.getAddresses(), addresses -> person.setAddresses(addresses == null ? new ArrayList<>() : applySourced(person.getAddresses(), addresses.list(), addresses.mode(), addresses.source(),
                    UserAddressEditationRequestConverter::fromRequest, UserAddress::source, UserEditation::sameAddress,
                    (existing, address) -> new UserAddress(existing.id(), address.address(), address.permanent(), address.mailing(), address.source()))));
            applyValue(personCommand.getPaymentAccounts(), accounts -> person.setPaymentAccounts(accounts == null ? new ArrayList<>() : applySourced(person.getPaymentAccounts(), accounts.list(), accounts.mode(), accounts.source(),
                    account -> new Contact(person.getId(), ContactType.PAYMENT_ACCOUNT, account.value(), account.source()), Contact::getSource, UserEditation::sameValue, (existing, account) -> account)));
            applyValue(personCommand.getBirthNumbers(), birthNumbers -> person.setBirthNumbers(birthNumbers == null ? new ArrayList<>() : applySourced(person.getBirthNumbers(), birthNumbers.list(), birthNumbers.mode(), birthNumbers.source(),
                    birthNumber -> new Contact(person.getId(), ContactType.BIRTH_NUMBER, birthNumber.value(), birthNumber.source()), Contact::getSource, UserEditation::sameValue, (existing, birthNumber) -> birthNumber)));
            applyValue(personCommand.getIdCards(), idCards -> person.setIdCards(idCards == null ? new ArrayList<>() : applySourced(person.getIdCards(), idCards.list(), idCards.mode(), idCards.source(),
                    idCard -> new Contact(person.getId(), ContactType.ID_CARD, idCard.value(), idCard.source()), Contact::getSource, UserEditation::sameValue, (existing, idCard) -> idCard)));
        }
        // This runs after the general recordEditation step, so a record given here overrides the
        // rid set there.
        if (command instanceof InstitutionEditationCommand institutionCommand && user instanceof Institution institution) {
            Optional.ofNullable(institutionCommand.getRecord()).ifPresent(record -> institution.setRid(record.getId()));
            institutionCommand.getInstitutionName().ifPresent(institution::setName);
            institutionCommand.getInstitutionIco().ifPresent(institution::setIco);
        }
        // Set even when the command held no present field, so every apply leads saveIfModified to
        // save.
        this.modified = true;
        return this;
    }

    /**
     * Vytvori prazdny prikaz (udaje, ktere edit nenastavi, se nemeni) a pouzije ho.
     */
    public UserEditation<C, USER> apply(@NonNull Consumer<C> edit) {
        C command = commandFactory.get();
        edit.accept(command);
        return apply(command);
    }

    /**
     * Pouzije prikaz, ktery mapping udela z prazdneho prikazu.
     */
    public UserEditation<C, USER> map(@NonNull UnaryOperator<C> mapping) {
        // Whatever command the mapping returns, the same instance or another one, is the one
        // applied.
        return apply(mapping.apply(commandFactory.get()));
    }

    /**
     * Odebere emaily s danou hodnotou (kdyz zadny neni, nic nemeni).
     */
    public UserEditation<C, USER> removeEmailWhenNotExistsByTypeAndValue(@NonNull String value) {
        // removedFrom works on a copy and hands back a new list to the setter.
        user.setEmails(removedFrom(user.getEmails(), value));
        return this;
    }

    /**
     * Odebere telefony s danou hodnotou (kdyz zadny neni, nic nemeni).
     */
    public UserEditation<C, USER> removePhoneNumberWhenNotExistsByTypeAndValue(@NonNull String value) {
        user.setPhoneNumbers(removedFrom(user.getPhoneNumbers(), value));
        return this;
    }

    /**
     * Prida email, pokud uzivatel email se stejnou hodnotou jeste nema.
     */
    public UserEditation<C, USER> addEmailWhenNotExistsByValue(@NonNull Contact email) {
        // Values are compared with equals, ignoring type and source, so an existing email with the
        // same value blocks the add whatever its source.
        if (user.getEmails().stream().noneMatch(existing -> existing.getValue().equals(email.getValue()))) {
            user.setEmails(addedTo(user.getEmails(), email));
        }
        return this;
    }

    /**
     * Prida telefon, pokud uzivatel telefon stejneho druhu a se stejnou hodnotou jeste nema.
     */
    public UserEditation<C, USER> addPhoneNumberWhenNotExistsByTypeAndValue(@NonNull Contact phoneNumber) {
        if (user.getPhoneNumbers().stream().noneMatch(phoneNumber::typeAndValueEquals)) {
            user.setPhoneNumbers(addedTo(user.getPhoneNumbers(), phoneNumber));
        }
        return this;
    }

    /**
     * Always marks the editation modified; both callers invoke it only after finding no matching
     * contact.
     */
    private List<Contact> addedTo(List<Contact> contacts, Contact contact) {
        List<Contact> result = new ArrayList<>(contacts);
        result.add(contact);
        this.modified = true;
        return result;
    }

    private List<Contact> removedFrom(List<Contact> contacts, String value) {
        List<Contact> result = new ArrayList<>(contacts);
        // removeIf is evaluated first, so the flag turns true only when something was removed and
        // an earlier true is kept. Example: removing an absent value leaves modified unchanged.
        this.modified = result.removeIf(contact -> contact.getValue().equals(value)) || modified;
        return result;
    }

    /**
     * Dodavatelsky ucet ma uzivatel nejvys jeden: prazdny seznam ucet odebere, neprazdny ho prida, kdyz chybi.
     */
    private void applySupplierAccounts(List<SupplierAccountEditationCommand> supplierAccounts) {
        // An empty list removes every supplier account; a non-empty list of any length adds one
        // account, and only when the user has none.
        if (supplierAccounts.isEmpty()) {
            user.getSupplierAccounts().forEach(user::removeUserRole);
        } else if (user.getSupplierAccounts().isEmpty()) {
            user.addUserRole(SupplierRole.create(user.getId()));
        }
    }

    /**
     * Null udaj nemeni, prazdny Optional ho smaze (setter dostane null).
     */
    private static <V> void applyValue(@Nullable Optional<V> value, Consumer<@Nullable V> setter) {
        if (value != null) {
            setter.accept(value.orElse(null));
        }
    }

    /**
     * Vlastnosti u sluzeb (bez hodnoty se vynechaji); vlastnost se stejnou sluzbou a nazvem si necha sve id.
     * OVERWRITE_ALL nahradi vsechny, jinak se nahradi jen vlastnosti sluzeb ze seznamu.
     */
    private void applyUserServiceProperties(SimpleEditableList<UserServicePropertyCommand, UserServicePropertiesEditationMode> properties) {
        // Example: original (A,x), (A,y), (B,z) and a list in a mode other than OVERWRITE_ALL
        // holding (A,x,v): (B,z) is kept, both A properties are dropped, and (A,x,v) is added with
        // the old id of (A,x).
        List<UserServiceProperty> original = user.getUserServiceProperties();
        // Services come from every listed command, including those with a null value, so such a
        // command still drops its service's existing properties without adding one.
        Set<String> services = properties.list().stream().map(UserServicePropertyCommand::service).collect(Collectors.toSet());
        List<UserServiceProperty> result = original.stream()
                .filter(existing -> properties.mode() != UserServicePropertiesEditationMode.OVERWRITE_ALL && !services.contains(existing.getService()))
                .collect(Collectors.toCollection(ArrayList::new));
        // The id is taken from the first original property with the same service and name; any
        // other property gets a random UUID.
        properties.list().stream().filter(property -> property.value() != null).forEach(property -> result.add(new UserServiceProperty(
                original.stream().filter(existing -> existing.getService().equals(property.service()) && existing.getName().equals(property.name())).map(UserServiceProperty::getId).findFirst().orElseGet(UUID::randomUUID),
                user.getId(), property.service(), property.name(), property.value())));
        user.setUserServiceProperties(result);
    }

    /**
     * Udaj se stejnou hodnotou se prepise (adresa si necha id), ostatni se pripoji. Puvodni udaje,
     * ktere v seznamu nejsou, se odeberou: s OVERWRITE_ALL vsechny, s ..._EXCLUDE_BY_SOURCE jen udaje
     * zdroje seznamu (bez zdroje seznamu zdroju jeho udaju), s OVERWRITE_DUPLICATE_VALUES_OR_APPEND zadne.
     */
    private static <E, V> List<V> applySourced(List<V> original, List<E> edited, SourcedEditableListMode mode, @Nullable SourceOfData listSource,
                                               Function<E, V> converter, Function<V, SourceOfData> sourceOf, BiPredicate<V, V> duplicate, BiFunction<V, V, V> overwrite) {
        // Converted once, so the merge and the later removal compare against the same converted
        // values.
        List<V> requested = edited.stream().map(converter).toList();
        List<V> result = new ArrayList<>(original);
        requested.forEach(value -> ListUtil.mergeOrAppend(result, existing -> duplicate.test(existing, value), value, existing -> overwrite.apply(existing, value)));
        // Sources are collected before the mode check; only the removal step below uses them.
        Set<SourceOfData> replacedSources = listSource != null ? Set.of(listSource) : requested.stream().map(sourceOf).collect(Collectors.toSet());
        if (mode == SourcedEditableListMode.OVERWRITE_DUPLICATE_VALUES_OR_APPEND) {
            return result;
        }
        // Example for a mode that removes by source, with list source S1: original a(S1), b(S1),
        // c(S2) and requested a keep a and c; b is removed because its source is S1 and no
        // requested value matches it.
        result.removeIf(existing -> (mode == SourcedEditableListMode.OVERWRITE_ALL || replacedSources.contains(sourceOf.apply(existing)))
                && requested.stream().noneMatch(value -> duplicate.test(existing, value)));
        return result;
    }

    /**
     * Only values are compared, so contacts of different type or source with the same value count
     * as duplicates.
     */
    private static boolean sameValue(Contact contact, Contact other) {
        return contact.getValue().equals(other.getValue());
    }

    /**
     * The permanent and mailing flags and the source are ignored, and Objects.equals lets null
     * parts match.
     */
    private static boolean sameAddress(UserAddress userAddress, UserAddress other) {
        return Objects.equals(userAddress.address().getStreet(), other.address().getStreet())
                && Objects.equals(userAddress.address().getCity(), other.address().getCity())
                && Objects.equals(userAddress.address().getPostalCode(), other.address().getPostalCode())
                && Objects.equals(userAddress.address().getCountry(), other.address().getCountry());
    }

    /**
     * With no change nothing runs: no modifier, validation, saver, handlers or actions; the result
     * carries the current user, false for the save and creation flags, and the self flag.
     */
    public UserEditationSaveResult<USER> saveIfModified() {
        return modified ? save() : new UserEditationSaveResult<>(false, user, false, isSelf());
    }

    /**
     * Uklada i bez zmen; validace bezi pred ulozenim, neplatny uzivatel tedy vyhodi vyjimku driv,
     * nez se cokoli zapise.
     */
    public UserEditationSaveResult<USER> save() {
        try {
            return saveEdited();
        } catch (RuntimeException e) {
            // the user is edited in place, often the instance the user cache holds: a save refused or
            // failed drops it from the cache, so the program does not take the unsaved edits for stored
            userCacheCleaner.clearCache();
            throw e;
        }
    }

    private UserEditationSaveResult<USER> saveEdited() {
        // The modifier runs before validation, so the validator sees the values it derives.
        beforeSaveModifier.modify(user, currentDepartment);
        if (validateBeforeSave) {
            userValidator.validate(new UserSaveRequest<>(user, currentAuth, currentDepartment, false, false));
        }
        // Checked before the saver runs, since afterwards the user would count as persisted; the
        // flag goes to the after-save handler and into the result.
        boolean creation = !DataUtils.isPersisted(user);
        beforeSaveActions.forEach(action -> action.accept(user));
        // The handler and actions receive the edited instance, while the result carries the
        // instance the saver returned.
        User saved = userSaver.save(new UserSaveCommand<>(user, currentDepartment, currentAuth));
        log.info("Saved user {}", user);
        if (runAfterSaveHandlers) {
            afterSaveHandler.handle(user, currentDepartment, currentAuth, creation);
        }
        afterSaveActions.forEach(action -> action.accept(user));
        // Reached only when the saver, handler and every action complete; an exception leaves the
        // flag set, so a later saveIfModified saves again.
        this.modified = false;
        return new UserEditationSaveResult<>(true, (USER) saved, creation, isSelf());
    }

    /**
     * Neevidovany navstevnik uklada sebe sama (samoregistrace).
     */
    private boolean isSelf() {
        // Also true when the active user edits their own record; a user without an id counts as
        // self only for a visitor who is not registered.
        return !currentAuth.isEvided() || user.getId() != null && user.getId().equals(currentAuth.getActiveUser().getId());
    }

    private static List<Department> applyDepartments(List<Department> original, SimpleEditableList<Department, DepartmentEditationMode> edited) {
        // OVERWRITE_ALL replaces the list with a copy of the edited one; any other mode only
        // appends missing departments and never removes. Example: original [A, B] and edited [B,
        // C] give [A, B, C].
        if (edited.mode() == DepartmentEditationMode.OVERWRITE_ALL) {
            return new ArrayList<>(edited.list());
        }
        List<Department> merged = new ArrayList<>(original);
        edited.list().stream().filter(department -> !merged.contains(department)).forEach(merged::add);
        return merged;
    }

    /**
     * Editorske ucty, ktere v seznamu nejsou, se odeberou, nove se pridaji.
     */
    /**
     * The n-th account edits the user's n-th reader account (a new one, with the default reader
     * category when none is sent, is created when the user has fewer); accounts beyond them are removed.
     */
    private void applyReaderAccounts(List<ReaderAccountEditationRequest> requested) {
        // Accounts are paired by position. Example: three current accounts and one request edit
        // the first and remove the other two; no current account and two requests create two new
        // ones.
        List<ReaderRole> current = user.getReaderAccounts();
        for (int i = 0; i < requested.size(); i++) {
            ReaderAccountEditationRequest accountRequest = requested.get(i);
            ReaderRole account;
            if (i < current.size()) {
                account = current.get(i);
            } else {
                // A new account gets today's registration date, the current department and the
                // default print types; without a requested category it takes the default chosen
                // for a Library or for any other user.
                account = new ReaderRoleImpl(user.getId(), null, null, LocalDate.now(), null,
                        Optional.ofNullable(accountRequest.getReaderCategory()).flatMap(category -> category)
                                .orElseGet(() -> userDefaultsProvider.getDefaultReaderCategory(user instanceof Library, currentDepartment, currentAuth)),
                        currentDepartment, false, false, null, null, null, PrintType.DEFAULT_PROVIDER.get(), PrintType.DEFAULT_PROVIDER.get());
                user.addUserRole(account);
            }
            // These fields are set only when their nullable Optional holds a value, so a null or
            // empty field keeps the account's value; unlike applyValue, they cannot be cleared.
            Optional.ofNullable(accountRequest.getReaderCategory()).flatMap(value -> value).ifPresent(account::setReaderCategory);
            Optional.ofNullable(accountRequest.getDepartment()).flatMap(value -> value).ifPresent(account::setDepartment);
            Optional.ofNullable(accountRequest.getDeleted()).flatMap(value -> value).ifPresent(account::setDeleted);
            Optional.ofNullable(accountRequest.getBlocked()).flatMap(value -> value).ifPresent(account::setBlocked);
            // a reader without card number (bar code) gets the next one of the sequence when the department generates them
            UserEditationRequestApplier.Input input = UserEditationRequestToUserEditation.applierInput(user, currentDepartment, currentAuth);
            userEditationRequestApplier.getCardNumberApplier().apply(account, input, accountRequest.getCardNumber());
            userEditationRequestApplier.getBarCodeApplier().apply(account, input, accountRequest.getBarCode());
            applyValue(accountRequest.getNote(), account::setNote);
            applyValue(accountRequest.getRegistrationDate(), account::setRegistrationDate);
            // Runs after the explicit date is applied, so it fills only a date still missing,
            // including one the request has just cleared.
            if (accountRequest.isRegistrationToNowIfEmpty() && account.getRegistrationDate() == null) {
                account.setRegistrationDate(LocalDate.now());
            }
            applyValue(accountRequest.getRegistrationExpirationDate(), (LocalDate date) -> account.setRegistrationExpirationDate(date));
        }
        // toList takes the surplus accounts into a separate list first, so removing roles does not
        // run while the stream over the user's accounts is still being read.
        current.stream().skip(requested.size()).toList().forEach(user::removeUserRole);
    }

    private void applyEditorAccounts(List<EditorAccount> editorAccounts) {
        // Accounts missing from the list are removed first, and the user's accounts are then read
        // again, so an account just removed is not taken as still present; both steps compare with
        // EditorAccount equality.
        user.getEditorAccounts().stream().filter(account -> !editorAccounts.contains(account)).forEach(user::removeUserRole);
        List<EditorAccount> current = user.getEditorAccounts();
        editorAccounts.stream().filter(account -> !current.contains(account)).forEach(user::addUserRole);
    }
}
