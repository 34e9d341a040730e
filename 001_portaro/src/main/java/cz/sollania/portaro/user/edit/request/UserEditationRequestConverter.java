/*
 * Builds an editable request object from an existing user so that the user's current values can be
 * shown and changed in an edit form. toRequest picks the request subtype matching the user's
 * runtime type through createObject, then copies the fields shared by all users. It maps each
 * reader, editor and supplier role to its own account request, and then fills the type-specific
 * fields with the matching fill method. Nullable values become empty Optionals. The only state is
 * the optional fonds loader, which is read and never changed.
 */
package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.BasicKindedIdRecordDescriptor;
import cz.sollania.portaro.record.sec.UserEditableFondsLoader;
import cz.sollania.portaro.user.Family;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Library;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.PhoneNumberEditationRequest;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.UserEmailEditationRequest;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import java.util.Optional;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class UserEditationRequestConverter {

    /**
     * May be null; then the editable fonds of the request are left unset instead of being loaded.
     */
    @Nullable
    private final UserEditableFondsLoader editableUserFondsLoader;

    /**
     * The runtime type of the result comes from the user's type, not from UER; the cast is
     * unchecked, so a caller binding UER to another subtype gets a ClassCastException where it
     * uses the result. The active flag is taken from the activation argument, not from the user.
     */
    public <UER extends UserEditationRequest, USER extends User> UER toRequest(USER user, boolean activation) {

        UER request = createObject(user);

        request.setId(user.getId());
        request.setActive(activation);
        // A missing rid gives an empty authority; otherwise the rid is wrapped in a descriptor
        // whose two other parts are null.
        request.setAuthority(Optional.ofNullable(user.getRid()).map(rid -> new BasicKindedIdRecordDescriptor(rid, null, null)));
        request.setUsername(Optional.ofNullable(user.getUsername()));
        request.setEmails(Optional.ofNullable(ListUtil.convert(user.getEmails(), c -> new UserEmailEditationRequest(c.getValue(), c.getSource()))));
        // Each phone number keeps its value and source, and is flagged for SMS only when its
        // contact type is SMS_PHONE; any other type gives false.
        request.setPhoneNumbers(Optional.ofNullable(ListUtil.convert(user.getPhoneNumbers(), c -> new PhoneNumberEditationRequest(c.getValue(), c.getType() == ContactType.SMS_PHONE, c.getSource()))));
        // Unlike the neighbouring lines this uses Optional.of on a stream, so a null address list
        // throws a NullPointerException; an empty list gives a present, empty list.
        request.setAddresses(Optional.of(user.getAddresses().stream().map(UserAddressEditationRequestConverter::toRequest).toList()));
        request.setReadableDepartments(Optional.ofNullable(user.getReadableDepartments()));
        request.setEditableDepartments(Optional.ofNullable(user.getEditableDepartments()));
        // Without a loader the setter is not called, so the request keeps the value it was
        // constructed with.
        if (editableUserFondsLoader != null) request.setEditableFonds(Optional.ofNullable(editableUserFondsLoader.getAllByUser(user)));

        // The three role lists are filtered independently by instanceof, so a role of more than
        // one of these types appears in each matching list, and roles of none of them are dropped.
        // All three lists are present, possibly empty.
        request.setReaderAccounts(Optional.of(user.getUserRoles().stream().filter(r -> r instanceof ReaderRole).map(ReaderRole.class::cast).map(this::mapReaderAccountToRequest).toList()));
        request.setEditorAccounts(Optional.of(user.getUserRoles().stream().filter(r -> r instanceof EditorAccount).map(EditorAccount.class::cast).map(this::mapEditorAccountToRequest).toList()));
        request.setSupplierAccounts(Optional.of(user.getUserRoles().stream().filter(r -> r instanceof SupplierRole).map(SupplierRole.class::cast).map(this::mapSupplierAccountToRequest).toList()));

        // These checks are not exclusive; each matching request type gets its fill step. The casts
        // of user rely on createObject having derived the request type from the user's type.
        if (request instanceof PersonEditationRequest) fillPersonRequest((PersonEditationRequest)request, (Person)user);
        if (request instanceof InstitutionEditationRequest) fillInstitutionRequest((InstitutionEditationRequest)request, (Institution)user);
        if (request instanceof LibraryEditationRequest) fillLibraryRequest((LibraryEditationRequest)request, (Library)user);
        if (request instanceof SoftwareEditationRequest) fillSoftwareRequest((SoftwareEditationRequest)request, (Software)user);

        return request;
    }

    /**
     * The first matching check wins, so the order decides the type for a user matching several
     * checks: a user that is both a Library and an Institution gets a LibraryEditationRequest. Any
     * other user gets the plain base request.
     */
    private <UER extends UserEditationRequest, USER extends User> UER createObject(USER user) {
        if (user instanceof Family) return (UER) new FamilyEditationRequest();
        if (user instanceof Library) return (UER) new LibraryEditationRequest();
        if (user instanceof Institution) return (UER) new InstitutionEditationRequest();
        if (user instanceof Software) return (UER) new SoftwareEditationRequest();
        if (user instanceof Person) return (UER) new PersonEditationRequest();
        return (UER) new UserEditationRequest();
    }

    private void fillPersonRequest(PersonEditationRequest request, Person person) {
        request.setBakalariId(Optional.ofNullable(person.getBakalari()));
        request.setEdookitId(Optional.ofNullable(person.getEdookitId()));
        request.setEdupageId(Optional.ofNullable(person.getEdupageId()));
        request.setSolId(Optional.ofNullable(person.getSolId()));
        request.setUnobId(Optional.ofNullable(person.getUnobId()));
        request.setBirthDate(Optional.ofNullable(person.getBirthDate()));
        request.setPrefixDegree(Optional.ofNullable(person.getDegree()));
        request.setEducationLevel(Optional.ofNullable(person.getEducationLevel()));
        request.setFirstName(Optional.ofNullable(person.getFirstName()));
        request.setGuId(Optional.ofNullable(person.getGuId()));
        request.setIdentityCardNumber(Optional.ofNullable(person.getIdentityCardNumber()));
        request.setJobName(Optional.ofNullable(person.getJob()));
        request.setJobAddress(Optional.ofNullable(person.getJobAddress()));
        request.setLastName(Optional.ofNullable(person.getLastName()));
        request.setMojeIdLastUpdateDate(Optional.ofNullable(person.getMojeIdLastUpdateDate()));
        // Optional.of here, so the MojeID validity is always present.
        request.setMojeIdValid(Optional.of(person.isMojeIdValid()));
        request.setNetId(Optional.ofNullable(person.getNetId()));
        request.setOpenidId(Optional.ofNullable(person.getOpenidId()));
        request.setSchoolClass(Optional.ofNullable(person.getSchoolClass()));
        request.setSuffixDegree(Optional.ofNullable(person.getSuffixDegree()));
    }

    private void fillInstitutionRequest(InstitutionEditationRequest request, Institution institution) {
        request.setInstitutionName(Optional.ofNullable(institution.getName()));
        request.setInstitutionIco(Optional.ofNullable(institution.getIco()));
        request.setInstitutionDic(Optional.ofNullable(institution.getDic()));
        request.setHomepageUrl(Optional.ofNullable(institution.getHomepageUrl()));
    }

    private void fillLibraryRequest(LibraryEditationRequest request, Library library) {
        request.setLibrarySigla(Optional.ofNullable(library.getSigla()));
    }

    private void fillSoftwareRequest(SoftwareEditationRequest request, Software software) {
        request.setName(Optional.ofNullable(software.getName()));
        // Optional.of needs getWebCrawler to return a non-null value; null throws a
        // NullPointerException.
        request.setWebCrawler(Optional.of(software.getWebCrawler()));
    }

    /**
     * Every argument is wrapped with Optional.ofNullable except the registration expiration date,
     * which is passed as the role returns it.
     */
    private ReaderAccountEditationRequest mapReaderAccountToRequest(ReaderRole roles) {
        return ReaderAccountEditationRequest.create(
                Optional.ofNullable(roles.getDeleted()),
                Optional.ofNullable(roles.getBlocked()),
                Optional.ofNullable(roles.getReaderCategory()),
                Optional.ofNullable(roles.getDepartment()),
                Optional.ofNullable(roles.getReservationsPrintType()),
                Optional.ofNullable(roles.getOverdueNoticesPrintType()),
                Optional.ofNullable(roles.getCardNumber()),
                Optional.ofNullable(roles.getBarCode()),
                Optional.ofNullable(roles.getNote()),
                Optional.ofNullable(roles.getRfid()),
                Optional.ofNullable(roles.getRegistrationDate()),
                roles.getRegistrationExpirationDate(),
                Optional.ofNullable(roles.getLibrarianMessage())
        );
    }

    /**
     * Public, unlike the other role mappers, so it can also be called outside toRequest.
     */
    public EditorAccountEditationRequest mapEditorAccountToRequest(EditorAccount editorAccount) {
        return EditorAccountEditationRequest.create(
                Optional.ofNullable(editorAccount.getWithServicePrivileges()),
                Optional.ofNullable(editorAccount.getValidationCode()),
                Optional.ofNullable(editorAccount.getGroup()),
                Optional.ofNullable(editorAccount.getEditLevel()),
                Optional.ofNullable(editorAccount.getActive())
        );
    }

    /**
     * The supplier role is not read; each supplier role becomes a request from ofEmpty, so the
     * list length still equals the number of supplier roles.
     */
    private SupplierAccountEditationRequest mapSupplierAccountToRequest(SupplierRole supplierRole) {
        return SupplierAccountEditationRequest.ofEmpty();
    }
}
