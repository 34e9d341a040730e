package cz.sollania.portaro.ext.ldap;

/**
 * One user of an LDAP synchronisation as written into the sync events (the LDAP user or the stored one).
 */
public record EventLdapUserLog(String id,
                               String lastName,
                               String firstName,
                               String email) {
}
