package cz.sollania.portaro.user;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.auth.saml2.idp.prop.UserServiceProperty;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.RIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.contact.Contact;
import cz.sollania.portaro.user.contact.ContactType;
import cz.sollania.portaro.user.contact.UserAddress;
import cz.sollania.portaro.user.role.UserRole;
import cz.sollania.portaro.user.role.admin.AdministratorRole;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Nacteny uzivatel se svymi rolemi (ctenarske konto, editorske konto, ...), kontakty, adresami a
 * oddelenimi. Konkretni druhy uzivatelu (osoba, instituce, software, ...) jsou potomky teto tridy;
 * shodni jsou podle id.
 * Neulozeny (novy) uzivatel ma id {@link #NEW_USER_ID}; po ulozeni dostane id z databaze.
 */
@Getter
@Setter
public abstract class User implements AuthableUser, Labeled, RIdentified<UUID> {

    public static final int NEW_USER_ID = -1;

    @NonNull
    private Integer id;

    /**
     * Id zaznamu (autority) uzivatele, pokud ho uzivatel ma.
     */
    @Nullable
    private UUID rid;

    @Nullable private String username;
    @JsonIgnore @Nullable private String passwordHash;
    @Nullable private String syncId;
    private static final String SYNC_ID_PREFIX = "unob-";
    @Nullable private UUID creationEventId;
    @Nullable private UUID activationEventId;
    @Nullable private UUID anonymizationEventId;
    @Nullable private UUID deletionEventId;

    @NonNull private List<Department> readableDepartments = new ArrayList<>();
    @NonNull private List<Department> editableDepartments = new ArrayList<>();
    @NonNull private List<Contact> emails = new ArrayList<>();
    @NonNull private List<Contact> phoneNumbers = new ArrayList<>();
    @NonNull private List<UserAddress> addresses = new ArrayList<>();
    @NonNull private List<UserServiceProperty> userServiceProperties = new ArrayList<>();

    /**
     * Id of the user in the synchronized foreign system, as stored in uzivatele.sync_id (UNOB ids as "unob-" + unobId).
     */
    public @Nullable String getUnobId() {
        return syncId != null && syncId.startsWith(SYNC_ID_PREFIX) ? syncId.substring(SYNC_ID_PREFIX.length()) : null;
    }

    public void setUnobId(@Nullable String unobId) {
        // no UNOB id clears a UNOB sync id only; the sync id of another system (Bakaláři, LDAP, ...) stays
        if (unobId != null || getUnobId() != null) {
            this.syncId = unobId == null ? null : SYNC_ID_PREFIX + unobId;
        }
    }

    @Getter(lombok.AccessLevel.NONE)
    @Setter(lombok.AccessLevel.NONE)
    @NonNull
    private final List<UserRole> userRoles = new ArrayList<>();

    protected User(@NonNull Integer id) {
        this.id = id;
    }

    /**
     * Jmeno k zobrazeni (uzivatele.zobr_jmeno_jp).
     */
    public abstract @Nullable String getPrintableName();

    @Override
    public Text getText() {
        String printableName = getPrintableName();
        return printableName == null ? Texts.ofNative(String.valueOf(id)) : Texts.ofNative(printableName);
    }

    /**
     * Aktivni je uzivatel, jehoz ucet byl aktivovan (ma udalost aktivace) a nebyl anonymizovan ani
     * smazan.
     */
    public boolean isActive() {
        return activationEventId != null && anonymizationEventId == null && deletionEventId == null;
    }

    public boolean hasUsername() {
        return username != null && !username.isBlank();
    }

    /**
     * Prvni (primarni) email, nebo null.
     */
    public @Nullable String getEmail() {
        return emails.isEmpty() ? null : emails.getFirst().getValue();
    }

    /**
     * Prvni (primarni) telefon, nebo null.
     */
    public @Nullable String getPhone() {
        return phoneNumbers.isEmpty() ? null : phoneNumbers.getFirst().getValue();
    }

    /**
     * Prvni telefon, na ktery lze posilat sms, nebo null.
     */
    public @Nullable String getSmsPhone() {
        return phoneNumbers.stream().filter(contact -> contact.getType() == ContactType.SMS_PHONE).map(Contact::getValue).findFirst().orElse(null);
    }

    /**
     * Emaily a telefony v tomto poradi.
     */
    public List<Contact> getContacts() {
        return Stream.concat(emails.stream(), phoneNumbers.stream()).toList();
    }

    public List<UserRole> getUserRoles() {
        return Collections.unmodifiableList(userRoles);
    }

    public void addUserRole(@NonNull UserRole role) {
        userRoles.add(role);
    }

    public void removeUserRole(@NonNull UserRole role) {
        userRoles.remove(role);
    }

    public <R extends UserRole> Stream<R> roleStream(@NonNull Class<R> roleType) {
        return userRoles.stream().filter(roleType::isInstance).map(roleType::cast);
    }

    /**
     * Role daneho typu, ktere uzivatel ma v oddeleni ctx: spravce vsude, editorske konto v
     * editovatelnych oddelenich, ostatni role v ctenarskych oddelenich uzivatele.
     */
    public <R extends UserRole> Stream<R> roleStreamOn(@NonNull Class<R> roleType, @NonNull Department ctx) {
        return roleStream(roleType).filter(role -> isRoleOn(role, ctx));
    }

    public boolean hasRole(@NonNull Class<? extends UserRole> roleType) {
        return roleStream(roleType).findAny().isPresent();
    }

    public boolean hasRoleOn(@NonNull Class<? extends UserRole> roleType, @NonNull Department ctx) {
        return roleStreamOn(roleType, ctx).findAny().isPresent();
    }

    private boolean isRoleOn(@NonNull UserRole role, @NonNull Department ctx) {
        if (role instanceof AdministratorRole) {
            return true;
        }
        if (role instanceof EditorAccount) {
            return editableDepartments.contains(ctx);
        }
        // ctenarske oddeleni plati i v oddelenich primo pod nim (ctenar registrovany v knihovne je
        // ctenarem i v jejich pobockach); oddeleni zna jen sve nadrazene oddeleni
        return readableDepartments.contains(ctx) || readableDepartments.stream().anyMatch(department -> department.getId().equals(ctx.getParentId()));
    }

    public List<ReaderRole> getReaderAccounts() {
        return roleStream(ReaderRole.class).toList();
    }

    public List<EditorAccount> getEditorAccounts() {
        return roleStream(EditorAccount.class).toList();
    }

    public List<SupplierRole> getSupplierAccounts() {
        return roleStream(SupplierRole.class).toList();
    }

    /**
     * Jmena roli uzivatele (pro Spring Security).
     */
    public Set<String> getRole() {
        return new RoleNamesResolver().resolveRoles(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BasicUser other && id.equals(other.getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id;
    }
}
