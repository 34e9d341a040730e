/*
 * Computes the set of property names a user must fill in, as the union of the sets each of the
 * user's roles and types contributes: the reader, editor and supplier roles, plus the Institution
 * and Software subtypes. For a Person, the reader and editor parts read department-specific lists,
 * and which list is used depends on whether the active user of the current authentication holds an
 * editor role on the current department. The editor role keeps only the credential entries of
 * those lists. Two removal passes then run over the union: they drop USERNAME and PASSWORD for
 * users the external resolver flags, and they drop PASSWORD when the user already has a password
 * hash. Every stage builds a new HashSet, so the configured lists are never modified.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.supplier.SupplierRole;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AllUserTypesSupportingUserRequiredPropsSetting implements UserRequiredPropsSetting {

    /** required properties for {@link Person} defined for 'self', typically for reader (!!!!!) user actions */
    @NonNull private final ContextualProvider<Department, List<String>> personBySelfRequiredProps;
    /** required properties for {@link Person} defined for 'by editor', typically for logged-in-as eg. editor actions */
    @NonNull private final ContextualProvider<Department, List<String>> personByEditorRequiredProps;
    /** required properties for {@link Supplier} defined for 'self', eg. supplier registration (this would be same 'by editor') */
    @NonNull private final List<String> supplierSelfRequiredProps;
    @NonNull private final List<String> institutionRequiredProps;
    @NonNull private final List<String> softwareRequiredProps;

    /**
     * Returns true when the user signs in externally on the given department, which makes stored
     * credentials unnecessary.
     */
    @NonNull private final BiPredicate<User, Department> externalUserResolver;

    @Override
    public Set<String> getRequiredProps(final User user, final UserAuthentication currentAuth, final Department currentDepartment) {
        // A set, so a property that several roles require appears once; e.g. a Person that is both
        // reader and editor, edited under a by-editor list [USERNAME, EMAIL, PHONE], yields
        // {USERNAME, EMAIL, PHONE}.
        Set<String> allRequiredProps = new HashSet<>();
        if (user.hasRole(ReaderRole.class)) {
            allRequiredProps.addAll(getReaderUserRequiredProps(user, currentAuth, currentDepartment));
        }
        if (user.hasRole(EditorAccount.class)) {
            allRequiredProps.addAll(getEditorUserRequiredProps(user, currentAuth, currentDepartment));
        }
        if (user.hasRole(SupplierRole.class)) {
            allRequiredProps.addAll(getSupplierUserRequiredProps(user, currentAuth, currentDepartment));
        }
        if (user instanceof Institution) {
            allRequiredProps.addAll(getInstitutionRequiredProps((Institution) user, currentAuth, currentDepartment));
        }
        if (user instanceof Software) {
            allRequiredProps.addAll(getSoftwareRequiredProps((Software) user, currentAuth, currentDepartment));
        }

        // The removal passes run after every role and type has contributed, so they also strip
        // credentials that came from any of them.
        allRequiredProps = removeCredentialsIfExternalLogin(user, allRequiredProps, currentDepartment);
        allRequiredProps = removePasswordIfExists(user, allRequiredProps, currentDepartment);

        return allRequiredProps;
    }

    private Set<String> getReaderUserRequiredProps(
            final User user, final UserAuthentication currentAuth, final Department currentDepartment
    ) {
        // Non-person users that hold the reader role need only "NAZEV", whatever the department or
        // authentication.
        if (user instanceof Person) {
            // The check looks at who is acting, not at the user being checked, so a reader edited
            // by a department editor gets the by-editor list.
            if (isEditorOnCurrentDepartment(currentAuth, currentDepartment)) {
                return new HashSet<>(personByEditorRequiredProps.getOn(currentDepartment));
            } else {
                return new HashSet<>(personBySelfRequiredProps.getOn(currentDepartment));
            }
        } else {
            return Stream.of("NAZEV").collect(Collectors.toSet());
        }
    }

    private Set<String> getEditorUserRequiredProps(
            final User user, final UserAuthentication currentAuth, final Department currentDepartment
    ) {
        if (user instanceof Person) {
            if (isEditorOnCurrentDepartment(currentAuth, currentDepartment)) {
                // Only USERNAME and EMAIL survive the filter; e.g. [USERNAME, PASSWORD, EMAIL,
                // PHONE] becomes {USERNAME, EMAIL}, because the role adds account fields only and
                // the reader part covers the personal ones.
                return personByEditorRequiredProps.getOn(currentDepartment).stream()
                                                  .filter(s -> Set.of("USERNAME", "EMAIL").contains(s))
                                                  .collect(Collectors.toSet());
            } else {
                // editor for himself
                return personBySelfRequiredProps.getOn(currentDepartment).stream()
                                                .filter(s -> Set.of("USERNAME", "PASSWORD", "EMAIL").contains(s))
                                                .collect(Collectors.toSet());
            }
        } else {
            return Stream.of("NAZEV").collect(Collectors.toSet());
        }
    }

    /**
     * Supplier requirements are one fixed list that does not depend on the department or the
     * authentication; the institution and software lists below work the same way.
     */
    private Set<String> getSupplierUserRequiredProps(
            final User user, final UserAuthentication currentAuth, final Department currentDepartment
    ) {
        return new HashSet<>(supplierSelfRequiredProps);
    }

    private Set<String> getInstitutionRequiredProps(
            final Institution user, final UserAuthentication currentAuth, final Department currentDepartment
    ) {
        return new HashSet<>(institutionRequiredProps);
    }

    private Set<String> getSoftwareRequiredProps(
            final Software user, final UserAuthentication currentAuth, final Department currentDepartment
    ) {
        return new HashSet<>(softwareRequiredProps);
    }

    /**
     * Throws if the authentication has no active user, so callers must pass a real authentication
     * even for self-service actions.
     */
    private boolean isEditorOnCurrentDepartment(UserAuthentication currentAuth, final Department currentDepartment) {
        return currentAuth.getActiveUser().hasRoleOn(EditorAccount.class, currentDepartment);
    }

    private Set<String> removePasswordIfExists(final User user, final Set<String> set, final Department currentDepartment) {
        final Set<String> result = new HashSet<>(set);
        // A null hash means no password is stored yet, so PASSWORD stays required until one is
        // set.
        if (user.getPasswordHash() != null) {
            result.remove("PASSWORD");
        }
        return result;
    }

    private Set<String> removeCredentialsIfExternalLogin(final User user, final Set<String> set, final Department currentDepartment) {
        final Set<String> result = new HashSet<>(set);
        // A user signing in by an outside identity provider (external on this department) drops
        // USERNAME and PASSWORD; other users keep them.
        final boolean credentialsNotRequired = externalUserResolver.test(user, currentDepartment);
        if (credentialsNotRequired) {
            result.remove("USERNAME");
            result.remove("PASSWORD");
        }
        return result;
    }

}
