/*
 * Converts one LDAP directory entry's attributes into a NormalizedLdapUser, for use as a Spring
 * LDAP AttributesMapper. The sync id is read from an attribute named at construction and combined
 * with the "ldap" prefix by SyncUtil.composeSyncId. The other fields come from fixed attribute
 * names, and the librarian flag is the same for every entry this instance maps.
 */
package cz.sollania.portaro.ext.ldap.datatypes;

import cz.sollania.portaro.commons.sync.SyncUtil;

import java.util.Objects;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.ldap.core.AttributesMapper;

/**
 * Lombok generates a constructor taking syncIdAttribute then isLibrarian, which rejects null for
 * either.
 */
@AllArgsConstructor
public class LdapUserMapper implements AttributesMapper<NormalizedLdapUser> {
    public static final String LDAP_SYNC_ID_PREFIX = "ldap";

    private @NonNull final String syncIdAttribute;
    private @NonNull final Boolean isLibrarian;

    @Override
    public NormalizedLdapUser mapFromAttributes(final Attributes attributes) throws NamingException {
        // A missing sync id attribute yields an empty string, which is still passed to
        // composeSyncId.
        final String id = SyncUtil.composeSyncId(LDAP_SYNC_ID_PREFIX, getAttributeNonNull(attributes, syncIdAttribute));
        final String firstName = getAttributeNonNull(attributes, "givenName");
        final String lastName = getAttributeNonNull(attributes, "sn");
        final String email = getAttribute(attributes, "mail");
        final String username = getAttribute(attributes, "sAMAccountName");
        final String phone = getAttribute(attributes, "telephoneNumber");
        return new NormalizedLdapUser(id, firstName, lastName, email, username, phone, isLibrarian);
    }

    // Missing attributes and null values are returned as an empty string
    private String getAttribute(final Attributes attributes, final String attrName) throws NamingException {
        if (attributes.get(attrName) != null) {
            // JNDI Attribute.get() returns only the first value, so further values of a
            // multi-valued attribute are ignored.
            final Object value = attributes.get(attrName).get();
            return value != null ? value.toString() : "";
        }
        return "";
    }
    private @NonNull String getAttributeNonNull(final Attributes attributes, final String attrName) throws NamingException {
        // getAttribute returns "" rather than null, so an absent givenName or sn becomes an empty
        // name.
        return Objects.requireNonNull(getAttribute(attributes, attrName));
    }

}
