package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.RIdentified;
import cz.sollania.portaro.user.role.UserRole;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Nacteny uzivatel se svymi rolemi (ctenarske konto, editorske konto, ...).
 * Konkretni druhy uzivatelu (osoba, instituce, software, ...) jsou potomky teto tridy; shodni jsou
 * podle id.
 */
public abstract class User implements BasicUser, Labeled, RIdentified<UUID> {

    @Getter
    @NonNull
    private final Integer id;

    /**
     * Id zaznamu (autority) uzivatele, pokud ho uzivatel ma.
     */
    @Getter
    @Setter
    @Nullable
    private UUID rid;

    @NonNull
    private final List<UserRole> userRoles = new ArrayList<>();

    protected User(@NonNull Integer id) {
        this.id = id;
    }

    public List<UserRole> getUserRoles() {
        return Collections.unmodifiableList(userRoles);
    }

    public void addUserRole(@NonNull UserRole role) {
        userRoles.add(role);
    }

    public <R extends UserRole> Stream<R> roleStream(@NonNull Class<R> roleType) {
        return userRoles.stream().filter(roleType::isInstance).map(roleType::cast);
    }

    public List<EditorAccount> getEditorAccounts() {
        return roleStream(EditorAccount.class).toList();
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
