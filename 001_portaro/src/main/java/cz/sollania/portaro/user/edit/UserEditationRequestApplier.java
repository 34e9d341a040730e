/*
 * Bundles the per-property value appliers used when a user is edited, together with a password
 * encoder, a bar code validator provider and a user string generator. Every collaborator comes in
 * as its own constructor argument and is stored in a final field, so the bundle is fixed once
 * built and holds no mutable state of its own. Each applier type names the object it writes to as
 * its first type argument; the inputable ones put the nested Input record before it. Lombok's
 * @Getter turns the marked fields into public getX() accessors, and these are the only members
 * this class exposes besides its constructor.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Gender;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserAddressEditationRequest;
import cz.sollania.portaro.user.UserStringGenerator;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.SourceOfData;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.edit.applier.DefaultebleSetValueApplier;
import cz.sollania.portaro.user.edit.applier.InputableAndDefaultableSetValueApplier;
import cz.sollania.portaro.user.edit.applier.SimpleSetValueApplier;
import cz.sollania.portaro.user.edit.command.DepartmentEditationMode;
import cz.sollania.portaro.user.edit.command.SimpleEditableList;
import cz.sollania.portaro.user.edit.request.AddressesEditationMode;
import cz.sollania.portaro.user.edit.request.ContactsEditationMode;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.editor.LibrarianGroup;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Applies the requested changes of a user, one value applier per user property, grouped by the
 * type that owns the property: user, person, institution, library, software, reader account and
 * editor account. Simple appliers copy a requested value; defaultable ones fill a fallback when no
 * value is present, and inputable ones compute that fallback from the editation input.
 */
public class UserEditationRequestApplier {

    /**
     * What the defaults of the inputable appliers are computed from.
     */
    public record Input(
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth,
            boolean isLibrary,
            @NonNull List<Department> readableDepartments,
            @NonNull List<EditorAccount> editorAccounts
    ) {}

    /**
     * Spring Security's PasswordEncoder turns a raw password into its stored encoded form and
     * matches a raw password against an encoded one. It is injected and held like the appliers,
     * with no getter.
     */
    @NonNull private final PasswordEncoder passwordEncoder;
    /**
     * Typed over Department and BarCodeValidator, so a validator is obtained with a Department as
     * the context. The Lombok getter exposes it as getUserBarCodeValidatorProvider(), alongside
     * the exposed bar code applier further down.
     */
    @Getter @NonNull private final ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider;
    /**
     * A UserStringGenerator kept as a final collaborator. Unlike the bar code validator provider
     * above, it has no Lombok getter.
     */
    @NonNull private final UserStringGenerator prettyUserNameGenerator;

    //user
    @NonNull private final SimpleSetValueApplier<User, Integer, Integer> idApplier;
    /**
     * Both value type arguments are UUID, as the Integer ones are for the id applier just above.
     */
    @NonNull private final SimpleSetValueApplier<User, UUID, UUID> ridApplier;
    /**
     * Its last two type arguments differ, UUID against Boolean, whereas the id, rid, username and
     * sync id appliers use one type for both.
     */
    @NonNull private final SimpleSetValueApplier<User, UUID, Boolean> activationApplier;
    /**
     * Username and sync id share the exact type SimpleSetValueApplier<User, String, String>, which
     * the person sync id applier further down also has.
     */
    @NonNull private final SimpleSetValueApplier<User, String, String> usernameApplier;
    @NonNull private final SimpleSetValueApplier<User, String, String> syncIdApplier;
    /**
     * The user side is a plain List of Contact, while the other side is a SimpleEditableList of
     * email editation requests, typed with ContactsEditationMode. The Lombok getter exposes it as
     * getEmailsApplier().
     */
    @Getter @NonNull private final SimpleSetValueApplier<User, List<Contact>, SimpleEditableList<UserEmailEditationRequest, ContactsEditationMode>> emailsApplier;
    /**
     * Same shape as the emails applier, a Contact list against an editable list with
     * ContactsEditationMode, but its items are PhoneNumberEditationRequest. It is exposed through
     * getPhoneNumbersApplier().
     */
    @Getter @NonNull private final SimpleSetValueApplier<User, List<Contact>, SimpleEditableList<PhoneNumberEditationRequest, ContactsEditationMode>> phoneNumbersApplier;
    /**
     * Differs from the email and phone appliers in two type arguments: the stored list holds
     * UserAddress, and the editable list uses AddressesEditationMode instead of
     * ContactsEditationMode.
     */
    @Getter @NonNull private final SimpleSetValueApplier<User, List<UserAddress>, SimpleEditableList<UserAddressEditationRequest, AddressesEditationMode>> addressesApplier;
    /**
     * The only list applier in the user group whose two value types are identical, List of
     * UserServiceProperty on both sides, with no editable-list wrapper.
     */
    @NonNull private final SimpleSetValueApplier<User, List<UserServiceProperty>, List<UserServiceProperty>> userServicePropertiesApplier;
    /**
     * Inputable, so it works with the Input record, which itself carries a readableDepartments
     * list. It has exactly the same type as the editable departments applier at the end of the
     * field list; the two are told apart only by their position among the constructor arguments.
     */
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, User, List<Department>, SimpleEditableList<Department, DepartmentEditationMode>> readableDepartmentsApplier;

    //person
    @NonNull private final SimpleSetValueApplier<Person, String, String> firstNameApplier;
    /**
     * First, middle and last name appliers all share the type SimpleSetValueApplier<Person,
     * String, String>, as do most of the person group.
     */
    @NonNull private final SimpleSetValueApplier<Person, String, String> middleNameApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> lastNameApplier;
    /**
     * One SourceOfData applier follows each group of related fields: names here, then degrees,
     * gender and life dates. The group has four SourceOfData appliers, all SourceOfData on both
     * sides.
     */
    @NonNull private final SimpleSetValueApplier<Person, SourceOfData, SourceOfData> nameSourceApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> degreeApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> suffixDegreeApplier;
    /**
     * Source applier for the two degree fields above it, prefix degree and suffix degree.
     */
    @NonNull private final SimpleSetValueApplier<Person, SourceOfData, SourceOfData> degreeSourceApplier;
    @NonNull private final SimpleSetValueApplier<Person, Gender, Gender> genderApplier;
    @NonNull private final SimpleSetValueApplier<Person, SourceOfData, SourceOfData> genderSourceApplier;
    /**
     * Birth and death dates use java.time.LocalDate, a date without time or zone, with the same
     * type on both sides.
     */
    @NonNull private final SimpleSetValueApplier<Person, LocalDate, LocalDate> birthDateApplier;
    @NonNull private final SimpleSetValueApplier<Person, LocalDate, LocalDate> deathDateApplier;
    /**
     * Covers the birth and death dates just above, as the fourth SourceOfData applier of the
     * person group.
     */
    @NonNull private final SimpleSetValueApplier<Person, SourceOfData, SourceOfData> lifeDateSourceApplier;
    /**
     * Five identifier appliers follow, each String on both sides and targeting Person.
     */
    @NonNull private final SimpleSetValueApplier<Person, String, String> guIdApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> netIdApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> openidIdApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> bakalariApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> solIdApplier;
    /**
     * Declared on User rather than Person, although it sits in the person group, and it has the
     * same type as syncIdApplier. Swapping the two at a constructor call site would still compile,
     * so argument order is the only thing that keeps them apart.
     */
    @NonNull private final SimpleSetValueApplier<User, String, String> personSyncIdApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> jobApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> jobAddressApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> educationLevelApplier;
    @NonNull private final SimpleSetValueApplier<Person, String, String> schoolClassApplier;
    /**
     * Another Person String applier, the last of the plain String ones before the
     * external-identity fields.
     */
    @NonNull private final SimpleSetValueApplier<Person, String, String> identityCardNumberApplier;
    /**
     * The Boolean flag and the date below form a pair. The date uses java.util.Date, an instant in
     * milliseconds, unlike the LocalDate birth and death dates.
     */
    @NonNull private final SimpleSetValueApplier<Person, Boolean, Boolean> mojeIdValidApplier;
    @NonNull private final SimpleSetValueApplier<Person, Date, Date> mojeIdLastUpdateDateApplier;
    /**
     * Identity cards, payment accounts and birth numbers share one type. Unlike emails and phone
     * numbers, their editable list items are Contact itself rather than a dedicated request type,
     * still typed with ContactsEditationMode.
     */
    @NonNull private final SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> idCardsApplier;
    @NonNull private final SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> paymentAccountsApplier;
    @NonNull private final SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> birthNumbersApplier;

    //institution
    @NonNull private final SimpleSetValueApplier<Institution, String, String> institutionNameApplier;
    /**
     * The institution group has five appliers, all String on both sides and all targeting
     * Institution, including the family name applier at its end.
     */
    @NonNull private final SimpleSetValueApplier<Institution, String, String> icoApplier;
    @NonNull private final SimpleSetValueApplier<Institution, String, String> dicApplier;
    @NonNull private final SimpleSetValueApplier<Institution, String, String> homepageUrlApplier;
    /**
     * Targets Institution, not Person, even though the person group has its own name fields.
     */
    @NonNull private final SimpleSetValueApplier<Institution, String, String> familyNameApplier;

    //library
    @NonNull private final SimpleSetValueApplier<Library, String, String> siglaApplier;

    //software
    @NonNull private final SimpleSetValueApplier<Software, String, String> softwareNameApplier;
    /**
     * The only DefaultebleSetValueApplier here. It takes two type arguments, the Software target
     * and a single Boolean value, and no Input record.
     */
    @NonNull private final DefaultebleSetValueApplier<Software, Boolean> webCrawlerApplier;

    //readerRole
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, Department, Department> readerDepartmentApplier;
    /**
     * Card number and bar code are the two reader appliers with Lombok getters,
     * getCardNumberApplier() and getBarCodeApplier(). The other reader appliers have no accessor.
     */
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, String, String> cardNumberApplier;
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, String, String> barCodeApplier;
    /**
     * Registration date and its expiration are both LocalDate, inputable and defaultable.
     */
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, LocalDate, LocalDate> registrationDateApplier;
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, LocalDate, LocalDate> registrationExpirationDateApplier;
    /**
     * ReaderCategory on both sides; like the rest of this run it takes the Input record for its
     * default.
     */
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, ReaderCategory, ReaderCategory> readerCategoryApplier;
    /**
     * Deleted and blocked are two Boolean reader flags with identical types, so their order in the
     * constructor arguments is what keeps them apart.
     */
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, Boolean, Boolean> deletedApplier;
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, Boolean, Boolean> blockedApplier;
    /**
     * Overdue notices and reservations each get their own PrintType applier, again with the same
     * type.
     */
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, PrintType, PrintType> overdueNoticesPrintTypeApplier;
    @NonNull private final InputableAndDefaultableSetValueApplier<Input, ReaderRole, PrintType, PrintType> reservationsPrintTypeApplier;
    /**
     * Note, librarian message and rfid are the only simple appliers on ReaderRole; every other
     * reader applier is inputable.
     */
    @NonNull private final SimpleSetValueApplier<ReaderRole, String, String> noteApplier;
    @NonNull private final SimpleSetValueApplier<ReaderRole, String, String> librarianMessageApplier;
    @NonNull private final SimpleSetValueApplier<ReaderRole, String, String> rfidApplier;

    //editorAccount
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, EditorAccount, LibrarianGroup, LibrarianGroup> groupApplier;
    /**
     * Every editor account applier carries a Lombok getter. The service privileges and active
     * flags share the Boolean type and must not be swapped at the call site.
     */
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, EditorAccount, Boolean, Boolean> withServicePrivilegesApplier;
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, EditorAccount, Boolean, Boolean> activeApplier;
    /**
     * EditLevel on both sides, inputable like the group applier.
     */
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, EditorAccount, EditLevel, EditLevel> editLevelApplier;
    /**
     * The only simple applier in the editor account group, a String with no computed default.
     */
    @Getter @NonNull private final SimpleSetValueApplier<EditorAccount, String, String> validationCodeApplier;

    //editingPerson
    @Getter @NonNull private final InputableAndDefaultableSetValueApplier<Input, User, List<Department>, SimpleEditableList<Department, DepartmentEditationMode>> editableDepartmentsApplier;

    public UserEditationRequestApplier(
            @NonNull PasswordEncoder passwordEncoder,
            @NonNull ContextualProvider<Department, BarCodeValidator> userBarCodeValidatorProvider,
            @NonNull UserStringGenerator prettyUserNameGenerator,
            @NonNull SimpleSetValueApplier<User, Integer, Integer> idApplier,
            @NonNull SimpleSetValueApplier<User, UUID, UUID> ridApplier,
            @NonNull SimpleSetValueApplier<User, UUID, Boolean> activationApplier,
            @NonNull SimpleSetValueApplier<User, String, String> usernameApplier,
            @NonNull SimpleSetValueApplier<User, String, String> syncIdApplier,
            @NonNull SimpleSetValueApplier<User, List<Contact>, SimpleEditableList<UserEmailEditationRequest, ContactsEditationMode>> emailsApplier,
            @NonNull SimpleSetValueApplier<User, List<Contact>, SimpleEditableList<PhoneNumberEditationRequest, ContactsEditationMode>> phoneNumbersApplier,
            @NonNull SimpleSetValueApplier<User, List<UserAddress>, SimpleEditableList<UserAddressEditationRequest, AddressesEditationMode>> addressesApplier,
            @NonNull SimpleSetValueApplier<User, List<UserServiceProperty>, List<UserServiceProperty>> userServicePropertiesApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, User, List<Department>, SimpleEditableList<Department, DepartmentEditationMode>> readableDepartmentsApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> firstNameApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> middleNameApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> lastNameApplier,
            @NonNull SimpleSetValueApplier<Person, SourceOfData, SourceOfData> nameSourceApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> degreeApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> suffixDegreeApplier,
            @NonNull SimpleSetValueApplier<Person, SourceOfData, SourceOfData> degreeSourceApplier,
            @NonNull SimpleSetValueApplier<Person, Gender, Gender> genderApplier,
            @NonNull SimpleSetValueApplier<Person, SourceOfData, SourceOfData> genderSourceApplier,
            @NonNull SimpleSetValueApplier<Person, LocalDate, LocalDate> birthDateApplier,
            @NonNull SimpleSetValueApplier<Person, LocalDate, LocalDate> deathDateApplier,
            @NonNull SimpleSetValueApplier<Person, SourceOfData, SourceOfData> lifeDateSourceApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> guIdApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> netIdApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> openidIdApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> bakalariApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> solIdApplier,
            @NonNull SimpleSetValueApplier<User, String, String> personSyncIdApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> jobApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> jobAddressApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> educationLevelApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> schoolClassApplier,
            @NonNull SimpleSetValueApplier<Person, String, String> identityCardNumberApplier,
            @NonNull SimpleSetValueApplier<Person, Boolean, Boolean> mojeIdValidApplier,
            @NonNull SimpleSetValueApplier<Person, Date, Date> mojeIdLastUpdateDateApplier,
            @NonNull SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> idCardsApplier,
            @NonNull SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> paymentAccountsApplier,
            @NonNull SimpleSetValueApplier<Person, List<Contact>, SimpleEditableList<Contact, ContactsEditationMode>> birthNumbersApplier,
            @NonNull SimpleSetValueApplier<Institution, String, String> institutionNameApplier,
            @NonNull SimpleSetValueApplier<Institution, String, String> icoApplier,
            @NonNull SimpleSetValueApplier<Institution, String, String> dicApplier,
            @NonNull SimpleSetValueApplier<Institution, String, String> homepageUrlApplier,
            @NonNull SimpleSetValueApplier<Institution, String, String> familyNameApplier,
            @NonNull SimpleSetValueApplier<Library, String, String> siglaApplier,
            @NonNull SimpleSetValueApplier<Software, String, String> softwareNameApplier,
            @NonNull DefaultebleSetValueApplier<Software, Boolean> webCrawlerApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, Department, Department> readerDepartmentApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, String, String> cardNumberApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, String, String> barCodeApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, LocalDate, LocalDate> registrationDateApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, LocalDate, LocalDate> registrationExpirationDateApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, ReaderCategory, ReaderCategory> readerCategoryApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, Boolean, Boolean> deletedApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, Boolean, Boolean> blockedApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, PrintType, PrintType> overdueNoticesPrintTypeApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, ReaderRole, PrintType, PrintType> reservationsPrintTypeApplier,
            @NonNull SimpleSetValueApplier<ReaderRole, String, String> noteApplier,
            @NonNull SimpleSetValueApplier<ReaderRole, String, String> librarianMessageApplier,
            @NonNull SimpleSetValueApplier<ReaderRole, String, String> rfidApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, EditorAccount, LibrarianGroup, LibrarianGroup> groupApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, EditorAccount, Boolean, Boolean> withServicePrivilegesApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, EditorAccount, Boolean, Boolean> activeApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, EditorAccount, EditLevel, EditLevel> editLevelApplier,
            @NonNull SimpleSetValueApplier<EditorAccount, String, String> validationCodeApplier,
            @NonNull InputableAndDefaultableSetValueApplier<Input, User, List<Department>, SimpleEditableList<Department, DepartmentEditationMode>> editableDepartmentsApplier
    ) {
        // Each field is final, so leaving out any of these assignments is a compile error rather
        // than a field left null. The lines follow the parameter order one to one.
        this.passwordEncoder = passwordEncoder;
        this.userBarCodeValidatorProvider = userBarCodeValidatorProvider;
        this.prettyUserNameGenerator = prettyUserNameGenerator;
        this.idApplier = idApplier;
        this.ridApplier = ridApplier;
        this.activationApplier = activationApplier;
        this.usernameApplier = usernameApplier;
        this.syncIdApplier = syncIdApplier;
        this.emailsApplier = emailsApplier;
        this.phoneNumbersApplier = phoneNumbersApplier;
        this.addressesApplier = addressesApplier;
        this.userServicePropertiesApplier = userServicePropertiesApplier;
        // Assigned here, in user-group order, although its twin editable departments applier comes
        // only at the very end.
        this.readableDepartmentsApplier = readableDepartmentsApplier;
        this.firstNameApplier = firstNameApplier;
        this.middleNameApplier = middleNameApplier;
        this.lastNameApplier = lastNameApplier;
        this.nameSourceApplier = nameSourceApplier;
        this.degreeApplier = degreeApplier;
        this.suffixDegreeApplier = suffixDegreeApplier;
        this.degreeSourceApplier = degreeSourceApplier;
        this.genderApplier = genderApplier;
        this.genderSourceApplier = genderSourceApplier;
        this.birthDateApplier = birthDateApplier;
        this.deathDateApplier = deathDateApplier;
        this.lifeDateSourceApplier = lifeDateSourceApplier;
        this.guIdApplier = guIdApplier;
        this.netIdApplier = netIdApplier;
        this.openidIdApplier = openidIdApplier;
        this.bakalariApplier = bakalariApplier;
        this.solIdApplier = solIdApplier;
        // Sits among the Person assignments but stores the User-typed sync id applier, matching
        // its parameter position.
        this.personSyncIdApplier = personSyncIdApplier;
        this.jobApplier = jobApplier;
        this.jobAddressApplier = jobAddressApplier;
        this.educationLevelApplier = educationLevelApplier;
        this.schoolClassApplier = schoolClassApplier;
        this.identityCardNumberApplier = identityCardNumberApplier;
        this.mojeIdValidApplier = mojeIdValidApplier;
        this.mojeIdLastUpdateDateApplier = mojeIdLastUpdateDateApplier;
        this.idCardsApplier = idCardsApplier;
        this.paymentAccountsApplier = paymentAccountsApplier;
        this.birthNumbersApplier = birthNumbersApplier;
        this.institutionNameApplier = institutionNameApplier;
        this.icoApplier = icoApplier;
        this.dicApplier = dicApplier;
        this.homepageUrlApplier = homepageUrlApplier;
        this.familyNameApplier = familyNameApplier;
        this.siglaApplier = siglaApplier;
        this.softwareNameApplier = softwareNameApplier;
        // The single DefaultebleSetValueApplier, the only parameter of its type, so it cannot be
        // confused with a neighbour.
        this.webCrawlerApplier = webCrawlerApplier;
        this.readerDepartmentApplier = readerDepartmentApplier;
        this.cardNumberApplier = cardNumberApplier;
        this.barCodeApplier = barCodeApplier;
        this.registrationDateApplier = registrationDateApplier;
        this.registrationExpirationDateApplier = registrationExpirationDateApplier;
        this.readerCategoryApplier = readerCategoryApplier;
        this.deletedApplier = deletedApplier;
        this.blockedApplier = blockedApplier;
        this.overdueNoticesPrintTypeApplier = overdueNoticesPrintTypeApplier;
        this.reservationsPrintTypeApplier = reservationsPrintTypeApplier;
        this.noteApplier = noteApplier;
        this.librarianMessageApplier = librarianMessageApplier;
        this.rfidApplier = rfidApplier;
        this.groupApplier = groupApplier;
        this.withServicePrivilegesApplier = withServicePrivilegesApplier;
        this.activeApplier = activeApplier;
        this.editLevelApplier = editLevelApplier;
        this.validationCodeApplier = validationCodeApplier;
        // Same type as readableDepartmentsApplier, so the first-listed user applier and this last
        // one rely entirely on parameter position to stay distinct.
        this.editableDepartmentsApplier = editableDepartmentsApplier;
    }
}
