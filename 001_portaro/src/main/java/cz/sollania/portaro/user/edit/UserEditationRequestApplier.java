package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.edit.request.AddressesEditationMode;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.FamilyEditationRequest;
import cz.sollania.portaro.user.edit.request.InstitutionEditationRequest;
import cz.sollania.portaro.user.edit.request.LibraryEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.SoftwareEditationRequest;
import cz.sollania.portaro.user.edit.request.SupplierAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.UserAddressEditationRequestConverter;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.CardNumberSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderBarCodeSequenceItemLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.reader.ReaderRoleImpl;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import jakarta.validation.Valid;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.util.Assert;

@AllArgsConstructor
@Slf4j
public class UserEditationRequestApplier {

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;
    @NonNull
    private final ContextualProvider<Department, List<Integer>> defaultBuildingIds;
    @NonNull
    private final ContextualProvider<Department, String> defaultByReaderFullRegistrationReaderCategory;
    @NonNull
    private final ContextualProvider<Department, String> defaultReaderCategoryDepartmentedProvider;
    @NonNull
    private final Provider<ReaderCategory> defaultReaderCategoryProvider;

    @NonNull
    private final Provider<PrintType> defaultOverdueNoticesPrintTypeProvider;
    @NonNull
    private final Provider<PrintType> defaultReservationsPrintTypeProvider;

    @NonNull
    private final ContextualProvider<Department, LibrarianGroup> defaultEditorAccountGroup;

    @NonNull
    private final SecurityAccessor securityAccessor;

    @NonNull
    private final PasswordEncoder passwordEncoder;

    @NonNull
    private final CardNumberSequenceItemLoader cardNumberSequenceItemLoader;

    @NonNull
    private final ReaderBarCodeSequenceItemLoader readerBarCodeSequenceItemLoader;

    @NonNull
    private final ContextualProvider<Department, Boolean> autogenerateUserCardNumber;

    @NonNull
    private final ContextualProvider<Department, Boolean> autogenerateUserBarcode;

    @NonNull
    private final ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;

    // setter, ktery vydedukuje hodnotu z optionalu, jestli je nastaven
    private static <T> void setValue(@Nullable Optional<T> requestField, Consumer<T> valueSetter) {
        setValue(requestField, valueSetter, Function.identity());
    }

    /**
     * Same rule as above; the converter runs only on a present value, so it never sees null.
     */
    private static <T, U> void setValue(@Nullable Optional<T> requestField, Consumer<U> valueSetter, Function<T, U> converter) {
        if (requestField != null) {
            valueSetter.accept(requestField.map(converter).orElse(null));
        }
    }

    /**
     * Like setValue, but a field that was not sent still gets the default when the current value
     * is null. An explicitly empty Optional clears to null and does not trigger the default.
     */
    private static <T> void setValueOrDefault(@Nullable Optional<T> requestField, Consumer<T> valueSetter, Supplier<T> valueGetter, Supplier<T> defaultValueProvider) {
        setValueOrDefault(requestField, valueSetter, valueGetter, defaultValueProvider, Function.identity());
    }

    /**
     * The default supplier is called only when the field is absent and valueGetter returns null,
     * so defaults never overwrite an existing value.
     */
    private static <T, U>  void setValueOrDefault(@Nullable Optional<T> requestField, Consumer<U> valueSetter, Supplier<U> valueGetter, Supplier<U> defaultValueProvider, Function<T, U> converter) {
        if (requestField != null) {
            valueSetter.accept(requestField.map(converter).orElse(null));
        } else if (valueGetter.get() == null) {
            valueSetter.accept(defaultValueProvider.get());
        }
    }

    /**
     * Applies the request to the user and returns it, possibly as a new Person instance, so
     * callers must use the returned object rather than the one passed in. Steps run in order: type
     * coercion, common fields, subtype fields, role accounts, and then editable departments, which
     * depend on the accounts.
     */
    @NonNull
    public <USER extends User, UER extends UserEditationRequest> USER applyRequest(
            @NonNull User user,
            @NonNull Department currentDepartment,
            @NonNull UserAuthentication currentAuth,
            @Valid UER request) {
        // A person request on a NoConcreteUser upgrades it to a Person that keeps the same id,
        // authority, roles and readable/editable departments. Any other non-Person user fails the
        // assertion.
        if (request instanceof PersonEditationRequest) {
            if (!(user instanceof Person)) {
                Assert.isInstanceOf(NoConcreteUser.class, user);
                val person = new Person(user.getId());
                person.setAuthority(user.getAuthority());
                user.getUserRoles().forEach(person::addUserRole);
                person.setReadableDepartments(user.getReadableDepartments());
                person.setEditableDepartments(user.getEditableDepartments());
                user = person;
            }
            Assert.isInstanceOf(Person.class, user);
        }
        // Captured after the possible Person swap so the lambdas below read and modify the object
        // that is returned.
        val finalUser = user;

        if (request instanceof InstitutionEditationRequest) {
            Assert.isInstanceOf(Institution.class, user);
        }

        if (request instanceof FamilyEditationRequest) {
            Assert.isInstanceOf(Family.class, user);
        }
        if (request instanceof LibraryEditationRequest) {
            Assert.isInstanceOf(Library.class, user);
        }
        // A null id in the request keeps the existing id; it is never cleared.
        if(request.getId() != null) {
            user.setId(request.getId());
        }
        // An absent or empty password leaves the stored hash unchanged; only a present value is
        // encoded and replaces it.
        if (request.getNewPassword() != null && request.getNewPassword().isPresent()) {
            user.setPasswordHash(passwordEncoder.encode(request.getNewPassword().orElse(null)));
        }
        setValue(request.getUsername(), user::setUsername);
        setValue(request.getUnobId(), user::setUnobId);
        setValue(request.getAuthority(), user::setAuthority);
        // Unless the mode is OVERWRITE_ALL, new emails are merged into the existing ones.
        // Duplicates by value are replaced or skipped depending on the mode. With OVERWRITE_ALL
        // the list starts empty, so an empty request list removes all emails.
        setValue(request.getEmails(), user::setEmails, emailRequests -> {
            val res = new ArrayList<Contact>();
            if (request.getEmailsEditationMode() != ContactsEditationMode.OVERWRITE_ALL) {
                res.addAll(finalUser.getEmails());
            }
            emailRequests.stream()
                    .map(emailRequest -> Contact.createNewEmail(finalUser.getId(), emailRequest.value(), emailRequest.source()))
                    .forEach(email -> {
                        switch (request.getEmailsEditationMode()) {
                            case OVERWRITE_DUPLICATE_VALUES_OR_APPEND, OVERWRITE_ALL -> email.overwriteOrAppendTo(res);
                            case SKIP_DUPLICATE_VALUES_OR_APPEND -> email.skipOrAppendTo(res);
                        }
                    });
            return res;
        });
        // Phone numbers follow the same merge modes as emails.
        setValue(request.getPhoneNumbers(), user::setPhoneNumbers, phoneRequests -> {
            val res = new ArrayList<Contact>();
            if (request.getPhoneNumbersEditationMode() != ContactsEditationMode.OVERWRITE_ALL) {
                res.addAll(finalUser.getPhoneNumbers());
            }
            phoneRequests.stream()
                    .map(phoneRequest -> Contact.createNewPhone(finalUser.getId(), phoneRequest.getContactType(), phoneRequest.value(), phoneRequest.source()))
                    .forEach(phone -> {
                        switch (request.getPhoneNumbersEditationMode()) {
                            case OVERWRITE_ALL, OVERWRITE_DUPLICATE_VALUES_OR_APPEND -> phone.overwriteOrAppendTo(res);
                            case SKIP_DUPLICATE_VALUES_OR_APPEND -> phone.skipOrAppendTo(res);
                        }
                    });
            return res;
        });


        // When the field is absent and the user has no readable departments yet, defaults come
        // from getDefaultReadableDepartments. Otherwise requested departments are merged by
        // equals, so a department already present is not added twice.
        setValueOrDefault(request.getReadableDepartments(), user::setReadableDepartments, user::getReadableDepartments, () -> getDefaultReadableDepartments(currentDepartment, currentAuth), requestReadableDepartments -> {
            val res = new ArrayList<Department>();
            if (request.getReadableDepartmentsEditationMode() != DepartmentEditationMode.OVERWRITE_ALL) {
                res.addAll(finalUser.getReadableDepartments());
            }
            requestReadableDepartments.forEach(department ->
                    ListUtil.mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department),  department, existingDepartment -> existingDepartment));
            return res;
        });


        // Addresses start from the existing ones unless the mode is OVERWRITE_ALL; each converted
        // address is merged into or appended to that list.
        setValue(request.getAddresses(), user::setAddresses, addressRequests -> {
            val res = new ArrayList<UserAddress>();
            if (request.getAdressesEditationMode() != AddressesEditationMode.OVERWRITE_ALL) {
                res.addAll(finalUser.getAddresses());
            }
            addressRequests.stream()
                    .map(UserAddressEditationRequestConverter::fromRequest)
                    .forEach(userAddress -> userAddress.mergeOrAppendTo(res));
            return res;
        });

        // Each concrete user type requires the matching request type. For example, a Person with a
        // non-person request fails the assertion here.
        if (user instanceof Person) {
            Assert.isInstanceOf(PersonEditationRequest.class, request);
            fillPerson((Person) user, (PersonEditationRequest) request);
        }
        if (user instanceof Institution) {
            Assert.isInstanceOf(InstitutionEditationRequest.class, request);
            fillInstitution((Institution) user, (InstitutionEditationRequest) request);
        }
        if (user instanceof Family) {
            Assert.isInstanceOf(FamilyEditationRequest.class, request);
            fillFamily((Family) user, (FamilyEditationRequest) request);
        }
        if (user instanceof Library) {
            Assert.isInstanceOf(LibraryEditationRequest.class, request);
            fillLibrary((Library) user, (LibraryEditationRequest) request);
        }
        if (user instanceof Software) {
            Assert.isInstanceOf(SoftwareEditationRequest.class, request);
            fillSoftware((Software) user, (SoftwareEditationRequest) request);
        }
        // Accounts are applied before editable departments because the editable-department default
        // below checks whether an editor account exists.
        if (request.getEditorAccounts() != null && request.getEditorAccounts().isPresent()) {
            request.getEditorAccounts().get().forEach(editorRequest -> modifyOrAddEditorAccount(finalUser, editorRequest, currentDepartment));
        }
        if (request.getSupplierAccounts() != null && request.getSupplierAccounts().isPresent()) {
            request.getSupplierAccounts().get().forEach(supplierAccount -> modifyOrAddSupplierAccount(finalUser, supplierAccount));
        }
        if (request.getReaderAccounts() != null && request.getReaderAccounts().isPresent()) {
            // The request id is passed on so that a newly created reader role gets the id the user
            // will have.
            request.getReaderAccounts().get().forEach(readerRequest -> modifyOrAddReaderAccount(finalUser, request.getId(), readerRequest, currentDepartment, currentAuth));
        }
        // An absent field on a user without editable departments defaults to an empty list when
        // there is no editor account, and otherwise to the current department.
        setValueOrDefault(request.getEditableDepartments(), user::setEditableDepartments, user::getEditableDepartments,
                () -> finalUser.getEditorAccounts().isEmpty() ? List.of() : getDefaultEditableDepartments(currentDepartment, currentAuth), requestEditableDepartments -> {
            val res = new ArrayList<Department>();
            if (request.getEditableDepartmentsEditationMode() != DepartmentEditationMode.OVERWRITE_ALL) {
                res.addAll(finalUser.getEditableDepartments());
            }
            requestEditableDepartments.forEach(department ->
                    ListUtil.mergeOrAppend(res, existingDepartment -> existingDepartment.equals(department), department, existingDepartment -> existingDepartment)
                    );
            return res;
        });
        return (USER)user;
    }

    private void fillPerson(Person person, PersonEditationRequest request) {
        setValue(request.getFirstName(), person::setFirstName);
        setValue(request.getLastName(),  person::setLastName);
        setValue(request.getPrefixDegree(), person::setDegree);
        setValue(request.getSuffixDegree(), person::setSuffixDegree);
        setValue(request.getBirthDate(), person::setBirthDate);
        setValue(request.getGuId(), person::setGuId);
        setValue(request.getNetId(), person::setNetId);
        setValue(request.getOpenidId(), person::setOpenidId);
        setValue(request.getBakalariId(), person::setBakalari);
        setValue(request.getEdookitId(), person::setEdookitId);
        setValue(request.getEdupageId(), person::setEdupageId);
        setValue(request.getSolId(), person::setSolId);
        setValue(request.getUnobId(), person::setUnobId);
        setValue(request.getJobName(), person::setJob);
        setValue(request.getJobAddress(), person::setJobAddress);
        setValue(request.getEducationLevel(), person::setEducationLevel);
        setValue(request.getSchoolClass(), person::setSchoolClass);
        setValue(request.getIdentityCardNumber(), person::setIdentityCardNumber);
        setValue(request.getMojeIdValid(), person::setMojeIdValid);
        // The MojeID update date only moves forward. It is set when the person has none, or when
        // the requested date is later. An empty Optional never clears an existing date.
        if(request.getMojeIdLastUpdateDate() != null && (person.getMojeIdLastUpdateDate() == null || (request.getMojeIdLastUpdateDate().isPresent() && person.getMojeIdLastUpdateDate().before(request.getMojeIdLastUpdateDate().get()))))
            person.setMojeIdLastUpdateDate(request.getMojeIdLastUpdateDate().orElse(null));
    }

    private void fillInstitution(Institution institution, InstitutionEditationRequest request) {
        setValue(request.getInstitutionName(), institution::setName);
        setValue(request.getInstitutionIco(), institution::setIco);
        setValue(request.getInstitutionDic(), institution::setDic);
        setValue(request.getHomepageUrl(), institution::setHomepageUrl);
    }

    /**
     * A family takes its name from the request's institution name field.
     */
    private void fillFamily(Family family, FamilyEditationRequest request) {
        setValue(request.getInstitutionName(), family::setName);
    }

    private void fillLibrary(Library library, LibraryEditationRequest request) {
        setValue(request.getLibrarySigla(), library::setSigla);
    }

    private void fillSoftware(Software software, SoftwareEditationRequest request) {
        setValue(request.getName(), software::setName);
        // An absent flag defaults to false only when the software has no value yet.
        setValueOrDefault(request.getWebCrawler(), software::setWebCrawler, software::getWebCrawler, () -> false);
    }

    /**
     * Only the first existing reader role is updated. A new role is created when there is none,
     * and it is added to the user only after all of its fields are filled.
     */
    private void modifyOrAddReaderAccount(@NonNull User user, Integer userId, ReaderAccountEditationRequest request, Department currentDepartment, UserAuthentication currentAuth) {
        val existingAccount = user.roleStream(ReaderRole.class).filter(account -> true).findFirst();
        val reader = existingAccount.orElseGet(() -> ReaderRoleImpl.create(userId));
        // The department is set first because the barcode default below reads
        // reader.getDepartment().
        setValueOrDefault(request.getOriginDepartment(), reader::setDepartment, reader::getDepartment, () -> currentDepartment);

        setValueOrDefault(request.getCardNumber(), reader::setCardNumber, reader::getCardNumber, () -> {
            if (autogenerateUserCardNumber.getOn(currentDepartment)) {
                return cardNumberSequenceItemLoader.getNext(user.getReadableDepartments()).map(Valuable::getValue).orElse(null);
            } else {
                return null;
            }
        });
        // A sent barcode is trimmed to the length the department's validator allows. Null is kept
        // as null so that "not sent" still reaches the default branch instead of clearing the
        // barcode.
        final Optional<String> optionalBarcode;
        if (request.getBarCode() != null) {
            optionalBarcode = request.getBarCode()
                    .map(barcode -> userBarCodeValidatorProvider.getOn(currentDepartment).trimToValidLength(barcode));
        } else {
            optionalBarcode = null;
        }
        setValueOrDefault(optionalBarcode, reader::setBarCode, reader::getBarCode, () -> {
            if (autogenerateUserBarcode.getOn(currentDepartment)) {
                // The barcode sequence is taken from the reader's origin department, falling back
                // to the current department.
                val originDepartment = Optional.ofNullable(reader.getDepartment()).orElse(currentDepartment);
                return readerBarCodeSequenceItemLoader.get(originDepartment).map(Valuable::getValue).orElse(null);
            } else {
                return null;
            }
        });
        setValueOrDefault(request.getRegistrationDate(), reader::setRegistrationDate, reader::getRegistrationDate, this::getDefaultRegistrationDate);
        // The expiration default is Optional.empty(), so a new reader gets no expiration date
        // unless one is sent.
        setValueOrDefault(request.getRegistrationExpirationDate(), reader::setRegistrationExpirationDate, () -> reader.getRegistrationExpirationDate().orElse(null), () -> getDefaultRegistrationExpirationDate().orElse(null));
        setValueOrDefault(request.getReaderCategory(), reader::setReaderCategory, reader::getReaderCategory, () -> getDefaultReaderCategory(currentDepartment, currentAuth));
        setValueOrDefault(request.getDeleted(), reader::setDeleted, reader::getDeleted, () -> false);
        setValueOrDefault(request.getBlocked(), reader::setBlocked, reader::getBlocked, () -> false);
        // The print-type providers act directly as Suppliers and are called only when a default is
        // needed.
        setValueOrDefault(request.getOverdueNoticesPrintType(), reader::setOverdueNoticesPrintType, reader::getOverdueNoticesPrintType, defaultOverdueNoticesPrintTypeProvider);
        setValueOrDefault(request.getReservationsPrintType(), reader::setReservationsPrintType, reader::getReservationsPrintType, defaultReservationsPrintTypeProvider);
        setValue(request.getNote(), reader::setNote);
        setValue(request.getLibrarianMessage(), reader::setLibrarianMessage);
        setValue(request.getRfid(), reader::setRfid);

        // The role is added only when it was created here; an existing role was modified in place.
        if (existingAccount.isEmpty()) {
            user.addUserRole(reader);
        }
    }

    /**
     * Only the first editor account is updated. A new account defaults to the department's
     * librarian group, no service privileges, active, and EditLevel.WORST.
     */
    private void modifyOrAddEditorAccount(@NonNull User user, EditorAccountEditationRequest request, Department currentDepartment) {
        val existingAccount = user.roleStream(EditorAccount.class).filter(account -> true).findFirst();
        val editor = existingAccount.orElseGet(() -> EditorAccount.ofEmpty(user.getId()));
        setValueOrDefault(request.getGroup(), editor::setGroup, editor::getGroup, () -> defaultEditorAccountGroup.getOn(currentDepartment));
        setValueOrDefault(request.getWithServicePrivileges(), editor::setWithServicePrivileges, editor::getWithServicePrivileges, () -> false);
        setValueOrDefault(request.getActive(), editor::setActive, editor::getActive, () -> true);
        setValueOrDefault(request.getEditLevel(), editor::setEditLevel, editor::getEditLevel, () -> EditLevel.WORST);
        setValue(request.getValidationCode(), editor::setValidationCode);

        if (existingAccount.isEmpty()) {
            user.addUserRole(editor);
        }
    }

    /**
     * Only makes sure a supplier role exists. No fields from the request are applied, and an
     * existing role is left as it is.
     */
    private void modifyOrAddSupplierAccount(@NonNull User user, SupplierAccountEditationRequest request) {
        val existingAccount = user.roleStream(SupplierRole.class).filter(account -> true).findFirst();
        if (existingAccount.isEmpty()) {
            val newAccount = SupplierRole.create(user.getId());
            user.addUserRole(newAccount);
        }
    }

    private LocalDate getDefaultRegistrationDate() {
        return LocalDate.now();
    }

    private Optional<LocalDate> getDefaultRegistrationExpirationDate() {
        return Optional.empty();
    }

    /**
     * Non-librarians get the full-preregistration category when it is configured for the
     * department. Everyone else, or a non-librarian without that setting, gets the department's
     * default category, and when that is blank the global default.
     */
    private ReaderCategory getDefaultReaderCategory(Department currentDepartment, UserAuthentication currentAuth) {
        if (!currentAuth.getRole().contains("ROLE_LIBRARIAN")) {
            // nejedna se o knihovnika => vytahnout default z full preregistracni kategorie
            val preregistrationCategoryId = defaultByReaderFullRegistrationReaderCategory.getOn(currentDepartment);
            if (StringUtil.hasLength(preregistrationCategoryId)) {
                return readerCategoryLoader.getById(preregistrationCategoryId);
            }
        }
        val defaultReaderCategoryId = defaultReaderCategoryDepartmentedProvider.getOn(currentDepartment);
        if (StringUtil.hasLength(defaultReaderCategoryId)) {
            return readerCategoryLoader.getById(defaultReaderCategoryId);
        } else {
            return defaultReaderCategoryProvider.get();
        }
    }

    /**
     * Librarians collect default buildings from every editable top department in the current
     * subtree; others use only the current department. Building ids are resolved to departments
     * and duplicates removed.
     */
    private List<Department> getDefaultReadableDepartments(Department currentDepartment, UserAuthentication currentAuth) {
        final Collection<Department> departmentsToUseForGetting;
        if (currentAuth.getRole().contains("ROLE_LIBRARIAN")) {
            departmentsToUseForGetting = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment);
        } else {
            departmentsToUseForGetting = List.of(currentDepartment);
        }
        log.debug("Resolving default readable departments - deps to use for getting by ini CTEN.INIT_BUDOVY are {}", departmentsToUseForGetting);
        val defaultReadableDepartments = departmentsToUseForGetting.stream()
                .map(defaultBuildingIds::getOn)
                .flatMap(Collection::stream)
                .map(departmentAccessor::getById)
                .distinct()
                .toList();
        log.debug("Resolving default readable departments - found {} deps by ini CTEN.INIT_BUDOVY: {}", defaultReadableDepartments.size(), defaultReadableDepartments);

        if (!defaultReadableDepartments.isEmpty()) {
            return defaultReadableDepartments;

        } else { // I have not defaultBuildings from ini CTEN.INIT_BUDOVY
            // With no configured buildings, a librarian gets the editable subtree departments
            // themselves. If there are none, registration is refused with AccessDeniedException
            // rather than leaving the user without readable departments.
            if (currentAuth.getRole().contains("ROLE_LIBRARIAN")) {
                // jako editor bez vychozich budov chceme pro novou registraci editovatelna oddeleni v podstromu aktualniho oddeleni
                val editableDepsInSubtree = securityAccessor.getEditableTopDepartmentsInCurrentDepartmentSubtree(currentAuth, currentDepartment);
                log.debug("Resolving default readable departments - no deps found by ini CTEN.INIT_BUDOVY, so trying to resolve editable deps in current department subtree (because current auth is editor): current ctx: {} -> found {} deps: {}",
                        currentDepartment, editableDepsInSubtree.size(), editableDepsInSubtree);
                if (editableDepsInSubtree.isEmpty()) {
                    throw new AccessDeniedException(MultiText.ofTexts(
                            Texts.ofNative("You have no editable departments on department"),
                            currentDepartment.getText()
                    ).withSpaceDelimiter());
                }
                return editableDepsInSubtree;
            } else {
                log.debug("There is not any default building (probably in ini CTEN.INIT_BUDOVY)");
                // A non-librarian with no configured buildings is made readable only in the
                // current department.
                return List.of(currentDepartment);
            }
        }
    }

    /**
     * Always the current department alone; the authentication is not consulted.
     */
    private List<Department> getDefaultEditableDepartments(Department currentDepartment, UserAuthentication currentAuth) {
        return List.of(currentDepartment);
    }

}
