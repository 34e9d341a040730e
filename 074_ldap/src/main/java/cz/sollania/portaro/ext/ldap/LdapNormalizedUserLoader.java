/*
 * Reads from the directory every user who belongs to the department's reader group or its
 * librarian group. One template and one set of connection settings are resolved per call and
 * shared by both searches. Each search filters user objects by group membership, and the librarian
 * flag given to the mapper separates the two result sets before they are joined.
 */
package cz.sollania.portaro.ext.ldap;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ldap.datatypes.LdapUserMapper;
import cz.sollania.portaro.ext.ldap.datatypes.NormalizedLdapUser;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.ldap.core.LdapTemplate;

@AllArgsConstructor(onConstructor_ = @ConstructorProperties({
        "readerLdapGroupProvider",
        "librarianLdapGroupProvider",
        "ldapTemplateFactory",
        "baseDNsProvider",
        "groupSearchBaseProvider",
        "syncIdAttributeProvider"
}))
public class LdapNormalizedUserLoader {
    @NonNull
    private final ContextualProvider<Department, @NonNull String> readerLdapGroupProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> librarianLdapGroupProvider;
    @NonNull
    private final LdapTemplateFactory ldapTemplateFactory;
    // Supplies the absolute base DN; it is both the search root and the suffix of the group DN in
    // the filter.
    @NonNull
    private final ContextualProvider<Department, @NonNull String> baseDNsProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> groupSearchBaseProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> syncIdAttributeProvider;

    // Settings and the template are resolved on each call, so changed department settings apply on
    // the next load without a restart.
    public List<NormalizedLdapUser> loadNormalized(@NonNull Department ctx) {
        // A single template serves both searches below, so only one context source is built per
        // department load.
        var template = ldapTemplateFactory.createTemplate(ctx);

        String
                base = baseDNsProvider.getOn(ctx),
                groupBase = groupSearchBaseProvider.getOn(ctx),
                syncIdAttribute = syncIdAttributeProvider.getOn(ctx);
        var readers = getNormalizedLdapUsers(
                readerLdapGroupProvider.getOn(ctx),
                base,
                groupBase,
                syncIdAttribute,
                template,
                false
        );
        var librarians = getNormalizedLdapUsers(
                librarianLdapGroupProvider.getOn(ctx),
                base,
                groupBase,
                syncIdAttribute,
                template,
                true
        );

        // Librarians are passed first, followed by readers.
        return ListUtil.union(librarians, readers);
    }

    // Runs one membership search and maps each found entry; areLibrarians marks every user in this
    // result the same way.
    private static List<NormalizedLdapUser> getNormalizedLdapUsers(
            @NonNull String ldapGroup,
            String base,
            String groupBase,
            String syncIdAttribute,
            LdapTemplate template,
            boolean areLibrarians
    ) {
        // The group DN is built as the group CN followed by groupBase and then base, so groupBase
        // must be relative to base; with group Readers, groupBase OU=Groups and base
        // DC=example,DC=com the filter is
        // (&(objectClass=user)(memberOf=CN=Readers,OU=Groups,DC=example,DC=com)). The values are
        // inserted exactly as given.
        var filter = "(&(objectClass=user)(memberOf=CN=%s,%s,%s))".formatted(
                ldapGroup,
                groupBase,
                base
        );

        // The search starts at base, and each entry is turned into a NormalizedLdapUser that uses
        // the configured attribute as its sync id.
        return template.search(
                base,
                filter,
                new LdapUserMapper(syncIdAttribute, areLibrarians)
        );
    }
}
