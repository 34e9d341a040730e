/*
 * Immutable user record built from LDAP whose equality is delegated to
 * ObjectUtil.equalsIdentified, while its hash is derived only from getId().
 */
package cz.sollania.portaro.ext.ldap.datatypes;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record NormalizedLdapUser(
        @NonNull
        String id,
        @NonNull String firstName,
        @NonNull String lastName,
        @Nullable String email,
        @Nullable String username,
        @Nullable String phone,
        boolean isLibrarian
) implements IdentifiedRecord<String> {

    @Override
    public boolean equals(final Object other) {
        return ObjectUtil.equalsIdentified(this, other, NormalizedLdapUser.class);
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, so records differing in names or contacts hash alike.
        return getId().hashCode();
    }
}
