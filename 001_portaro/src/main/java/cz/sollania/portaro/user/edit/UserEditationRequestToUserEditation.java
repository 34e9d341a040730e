package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;
import cz.sollania.portaro.record.fond.FieldTypeIdByBindingLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.InstitutionType;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.request.EditorAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.FamilyEditationRequest;
import cz.sollania.portaro.user.edit.request.InstitutionEditationRequest;
import cz.sollania.portaro.user.edit.request.LibraryEditationRequest;
import cz.sollania.portaro.user.edit.request.PersonEditationRequest;
import cz.sollania.portaro.user.edit.request.ReaderAccountEditationRequest;
import cz.sollania.portaro.user.edit.request.SoftwareEditationRequest;
import cz.sollania.portaro.user.edit.request.UserEditationRequest;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.reader.ReaderRoleImpl;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Turns a user editation request (of the web API) into a user editation: a new user (by the kind
 * of the request) or the existing user with the request's id, with the request converted into the
 * editation command and applied. Request values that the command does not carry (reader and editor
 * accounts, password, further person/institution/software data) are set on the edited user directly. Where
 * the department creates linked user records, a person gets its record (the user's record id)
 * created or renamed before the user is saved.
 */
@Slf4j
@RequiredArgsConstructor
public class UserEditationRequestToUserEditation {

    @NonNull private final ByIdLoadable<User, Integer> userLoader;
    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final UserEditationRequestToCommand userEditationRequestToCommand;
    @NonNull private final UserEditationOfSourcedDataAsserter userEditationOfSourcedDataAsserter;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> createLinkedUserRecordProvider;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final Provider<@NonNull Fond> userRecordFondProvider;
    @NonNull private final RecordEditationHelper recordEditationHelper;
    @NonNull private final FieldTypeIdByBindingLoader fieldTypeIdByBindingLoader;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    public UserEditation<? extends UserEditationCommand, ? extends User> toEditation(@NonNull UserEditationRequest request,
                                                                                    @NonNull UserAuthentication currentAuth,
                                                                                    @NonNull Department ctx) {
        UserEditation<? extends UserEditationCommand, ? extends User> editation;
        boolean linkedRecordExists;
        if (request.isCreation()) {
            editation = newUserEditation(request, currentAuth, ctx);
            linkedRecordExists = false;
        } else {
            User user = userLoader.getById(Objects.requireNonNull(request.getId()));
            userEditationOfSourcedDataAsserter.assertEditsOnlyEditableData(user, request);
            UserEditation<UserEditationCommand, User> existingEditation = userEditationFactory.ofExistingUser(user, ctx, currentAuth);
            existingEditation.apply(command -> userEditationRequestToCommand.fill(command, request, user));
            editation = existingEditation;
            linkedRecordExists = user.getRid() != null;
        }
        applyNotCommanded(editation.user(), request, ctx, currentAuth);
        Optional.ofNullable(request.getNewPassword()).flatMap(password -> password).ifPresent(editation::setPassword);

        if (editation.user() instanceof Person person && createLinkedUserRecordProvider.getOn(ctx)) {
            if (person.getRid() == null) {
                person.setRid(UuidGenerator.forIdentifier());
            }
            // saved before the user, whose save links it to him (kataut_4.fk_uziv_korp, by which he is read with it)
            editation.beforeSave(unsaved -> saveLinkedRecord(person, linkedRecordExists, ctx, currentAuth));
        }
        return editation;
    }

    private UserEditation<? extends UserEditationCommand, ? extends User> newUserEditation(UserEditationRequest request, UserAuthentication currentAuth, Department ctx) {
        if (request instanceof PersonEditationRequest) {
            PersonEditationCommand command = new PersonEditationCommand();
            userEditationRequestToCommand.fill(command, request, null);
            return userEditationFactory.ofNewPerson(ctx, currentAuth).apply(command);
        }
        User newUser = switch (request) {
            case FamilyEditationRequest _ -> Family.createNew();
            case LibraryEditationRequest _ -> Library.createNew();
            case InstitutionEditationRequest _ -> Institution.createNew(InstitutionType.COMPANY);
            case SoftwareEditationRequest _ -> Software.createNew();
            default -> throw new IllegalArgumentException("Cannot create a user of kind %s".formatted(request.getKind()));
        };
        UserEditation<UserEditationCommand, User> editation = userEditationFactory.ofExistingUser(newUser, ctx, currentAuth);
        return editation.apply(command -> userEditationRequestToCommand.fill(command, request, null));
    }

    /**
     * Values of the request that the editation command does not carry.
     */
    private void applyNotCommanded(User user, UserEditationRequest request, Department ctx, UserAuthentication currentAuth) {
        // A user without readable departments whose request sends none (the form without them) gets the default ones.
        if (request.getReadableDepartments() == null && user.getReadableDepartments().isEmpty()) {
            user.setReadableDepartments(userEditationFactory.getUserDefaultsProvider().getDefaultReadableDepartments(ctx, currentAuth));
        }
        set(request.getUnobId(), user::setUnobId);
        if (!(user instanceof Person)) {
            set(request.getUsername(), user::setUsername);
            // the command carries contacts and addresses of persons only; other users get them by the appliers, as every user did
            UserEditationRequestApplier applier = userEditationFactory.getUserEditationRequestApplier();
            applier.getEmailsApplier().apply(user, editable(request.getEmails(), request.getEmailsEditationMode()));
            applier.getPhoneNumbersApplier().apply(user, editable(request.getPhoneNumbers(), request.getPhoneNumbersEditationMode()));
            applier.getAddressesApplier().apply(user, editable(request.getAddresses(), request.getAdressesEditationMode()));
        }
        if (request.getReaderAccounts() != null) {
            applyReaderAccounts(user, request.getReaderAccounts().orElse(List.of()), ctx, currentAuth);
        }
        if (request.getEditorAccounts() != null) {
            applyEditorAccounts(user, request.getEditorAccounts().orElse(List.of()), ctx, currentAuth);
        }
        // A user without editable departments whose request sends none gets the default ones (the current department once he has an editor account).
        if (request.getEditableDepartments() == null && user.getEditableDepartments().isEmpty()) {
            user.setEditableDepartments(userEditationFactory.getUserEditationRequestApplier().getEditableDepartmentsApplier().getDefault(applierInput(user, ctx, currentAuth), user));
        }
        if (user instanceof Person person && request instanceof PersonEditationRequest personRequest) {
            set(personRequest.getJobName(), person::setJob);
            set(personRequest.getJobAddress(), person::setJobAddress);
            set(personRequest.getEducationLevel(), person::setEducationLevel);
            set(personRequest.getSchoolClass(), person::setSchoolClass);
            set(personRequest.getIdentityCardNumber(), person::setIdentityCardNumber);
            set(personRequest.getBakalariId(), person::setBakalari);
            set(personRequest.getEdookitId(), person::setEdookitId);
            set(personRequest.getEdupageId(), person::setEdupageId);
            set(personRequest.getSolId(), person::setSolId);
            set(personRequest.getGuId(), person::setGuId);
            set(personRequest.getNetId(), person::setNetId);
        }
        if (user instanceof Institution institution && request instanceof InstitutionEditationRequest institutionRequest) {
            set(institutionRequest.getInstitutionIco(), institution::setIco);
            set(institutionRequest.getInstitutionDic(), institution::setDic);
            set(institutionRequest.getHomepageUrl(), institution::setHomepageUrl);
        }
        if (user instanceof Library library && request instanceof LibraryEditationRequest libraryRequest) {
            set(libraryRequest.getLibrarySigla(), library::setSigla);
        }
        if (user instanceof Software software && request instanceof SoftwareEditationRequest softwareRequest) {
            Optional.ofNullable(softwareRequest.getName()).flatMap(name -> name).ifPresent(software::setName);
            Optional.ofNullable(softwareRequest.getWebCrawler()).ifPresent(webCrawler -> software.setWebCrawler(webCrawler.orElse(false)));
        }
    }

    /**
     * The n-th requested account edits the user's n-th reader account (a new one is created when
     * the user has fewer); accounts beyond the requested ones are removed. A new account without a
     * reader category gets the default one, its department the default department of users (UserDefaultsProvider). A card number or bar code not
     * sent to an account without one is the next of its sequence where the department generates them; a sent bar code is stored as its core.
     */
    private void applyReaderAccounts(User user, List<ReaderAccountEditationRequest> requested, Department ctx, UserAuthentication currentAuth) {
        UserEditationRequestApplier applier = userEditationFactory.getUserEditationRequestApplier();
        List<ReaderRole> current = user.getReaderAccounts();
        for (int i = 0; i < requested.size(); i++) {
            ReaderAccountEditationRequest accountRequest = requested.get(i);
            ReaderRole account;
            if (i < current.size()) {
                account = current.get(i);
            } else {
                account = new ReaderRoleImpl(user.getId(), null, null, LocalDate.now(), null,
                        Optional.ofNullable(accountRequest.getReaderCategory()).flatMap(category -> category)
                                .orElseGet(() -> userEditationFactory.getUserDefaultsProvider().getDefaultReaderCategory(user instanceof Library, ctx, currentAuth)),
                        userEditationFactory.getUserDefaultsProvider().getOriginalDepartment(ctx), false, false, null, null, null, PrintType.DEFAULT_PROVIDER.get(), PrintType.DEFAULT_PROVIDER.get());
                user.addUserRole(account);
            }
            setPresent(accountRequest.getReaderCategory(), account::setReaderCategory);
            setPresent(accountRequest.getDepartment(), account::setDepartment);
            setPresent(accountRequest.getDeleted(), account::setDeleted);
            setPresent(accountRequest.getBlocked(), account::setBlocked);
            setPresent(accountRequest.getReservationsPrintType(), account::setReservationsPrintType);
            setPresent(accountRequest.getOverdueNoticesPrintType(), account::setOverdueNoticesPrintType);
            UserEditationRequestApplier.Input input = applierInput(user, ctx, currentAuth);
            applier.getCardNumberApplier().apply(account, input, accountRequest.getCardNumber());
            // a sent bar code is stored as its core by the department's bar code types (e.g. without its check digit); a code they do not take is kept as sent
            applier.getBarCodeApplier().apply(account, input, accountRequest.getBarCode() == null ? null
                    : accountRequest.getBarCode().map(applier.getUserBarCodeValidatorProvider().getOn(ctx)::trimIfValidOrLetAsIs));
            set(accountRequest.getNote(), account::setNote);
            set(accountRequest.getRfid(), account::setRfid);
            set(accountRequest.getRegistrationDate(), account::setRegistrationDate);
            set(accountRequest.getRegistrationExpirationDate(), (LocalDate date) -> account.setRegistrationExpirationDate(date));
            set(accountRequest.getLibrarianMessage(), account::setLibrarianMessage);
        }
        current.stream().skip(requested.size()).collect(Collectors.toList()).forEach(user::removeUserRole);
    }

    /**
     * Each requested account edits the user's first editor account (one is created, with the
     * defaults of the appliers, when the user has none).
     */
    private void applyEditorAccounts(User user, List<EditorAccountEditationRequest> requested, Department ctx, UserAuthentication currentAuth) {
        UserEditationRequestApplier applier = userEditationFactory.getUserEditationRequestApplier();
        for (EditorAccountEditationRequest accountRequest : requested) {
            EditorAccount account = user.getEditorAccounts().stream().findFirst().orElseGet(() -> {
                EditorAccount created = new EditorAccount(user.getId(), false, null, null, EditLevel.WORST, true);
                created.setEditLevel(applier.getEditLevelApplier().getDefault(applierInput(user, ctx, currentAuth), created));
                user.addUserRole(created);
                return created;
            });
            UserEditationRequestApplier.Input input = applierInput(user, ctx, currentAuth);
            applier.getGroupApplier().apply(account, input, accountRequest.getGroup());
            applier.getWithServicePrivilegesApplier().apply(account, input, accountRequest.getWithServicePrivileges());
            applier.getActiveApplier().apply(account, input, accountRequest.getActive());
            applier.getEditLevelApplier().apply(account, input, accountRequest.getEditLevel());
            applier.getValidationCodeApplier().apply(account, accountRequest.getValidationCode());
        }
    }

    /**
     * What the appliers of the request's values decide by: the context, the editor and the edited user.
     */
    static UserEditationRequestApplier.Input applierInput(User user, Department ctx, UserAuthentication currentAuth) {
        return new UserEditationRequestApplier.Input(ctx, currentAuth, user instanceof Library, user.getReadableDepartments(), user.getEditorAccounts());
    }

    /**
     * Creates the person's linked record (with the user's record id) or renames the existing one
     * to the person's name.
     */
    private void saveLinkedRecord(Person person, boolean recordExists, Department ctx, UserAuthentication currentAuth) {
        String name = Stream.of(person.getLastName(), person.getFirstName()).filter(Objects::nonNull).collect(Collectors.joining(", "));
        if (name.isBlank()) {
            return;
        }
        UUID rid = Objects.requireNonNull(person.getRid());
        RecordEditation recordEditation = recordExists
                ? recordEditationFactory.on(ctx).ofExisting(recordLoader.getById(rid)).build(currentAuth)
                : recordEditationFactory.on(ctx).ofNew(rid, userRecordFondProvider.get()).build(currentAuth);
        FieldTypeId entryField = recordEntryFieldTypeIdResolver.getEntryNativeSubfield(recordEditation.getFond());
        recordEditationHelper.setStringSubfieldValue(name, true, entryField.existingParent(), true, entryField, recordEditation, ctx, currentAuth);
        // A new record is a draft and gets published; an existing one is saved when changed.
        if (recordEditation.isDraft()) {
            recordEditation.publish(ctx, currentAuth);
        } else {
            recordEditation.saveIfModified(ctx, currentAuth);
        }
        log.info("Saved linked record {} of user {}", rid, person);
    }

    /**
     * A sent list (an empty Optional as an empty list) with its editation mode; null when not sent.
     */
    private static <E, M> @Nullable Optional<SimpleEditableList<E, M>> editable(@Nullable Optional<List<E>> list, M mode) {
        return list == null ? null : Optional.of(SimpleEditableList.of(list.orElse(List.of()), mode));
    }

    /**
     * Null leaves the value, an empty Optional clears it.
     */
    private static <V> void set(@Nullable Optional<V> value, Consumer<@Nullable V> setter) {
        if (value != null) {
            setter.accept(value.orElse(null));
        }
    }

    /**
     * Only a present value is set (for values that cannot be cleared).
     */
    private static <V> void setPresent(@Nullable Optional<V> value, Consumer<V> setter) {
        if (value != null) {
            value.ifPresent(setter);
        }
    }
}
