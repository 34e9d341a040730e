/*
 * Supplies common permission rules that modules combine into rules for their own actions. The
 * abstract methods leave checks on login, licence, roles and departments to the implementation.
 * The default methods build on them with PermissionResolver.and and or, or with lambdas that read
 * the UserAuthentication, the Department and the subject. The UNUSED type parameter is inferred by
 * the caller, so a subject-free rule can be assigned to a resolver of any subject type.
 */
package cz.sollania.portaro.security;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.filter.Filter;
import cz.sollania.portaro.filter.FilterResult;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.UserRole;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.matcher.BasicWebAccess;
import cz.sollania.portaro.user.matcher.WebAccess;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Tovarna na bezna pravidla (resolvery) opravneni, ze kterych moduly skladaji pravidla svych akci.
 * Metody "currentXxx" overuji prihlaseni, metody "subjectXxx" predmet akce.
 */
public interface PermissionFactory {

    /**
     * Povoleno, je-li zapnuta funkce (licence).
     */
    <E> PermissionResolver<E> feature(String feature);

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithCatalogLicence();

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithLoanLicence();

    /**
     * Editace s uzivatelskym pravem k ciselne akci.
     */
    <UNUSED> PermissionResolver<UNUSED> editAction(Integer actionId);

    PermissionResolver<Department> showSubjectWithDepartment();

    PermissionResolver<Department> editSubjectWithDepartment();

    /**
     * Knihovnik, ktery smi editovat v aktualnim oddeleni (administrator vsude).
     */
    <UNUSED> PermissionResolver<UNUSED> edit();

    /**
     * Administrator, nebo knihovnik se servisnimi pravy (ROLE_SERVICEMAN), ktery smi editovat v aktualnim oddeleni.
     */
    default <UNUSED> PermissionResolver<UNUSED> adminOrLibrarianWithServicePrivilegesOnEditableDep() {
        // If the user is not an admin, or returns the result of the and. That is the serviceman
        // refusal when the role is missing, otherwise the refusal from edit().
        return PermissionResolver.or(
                currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN"),
                PermissionResolver.and(currentEvidedAuthenticActiveWithAllRoles("ROLE_SERVICEMAN"), edit())
        );
    }

    /**
     * Administrator, nebo uzivatel s pravem editace a se servisnimi pravy (ROLE_SERVICEMAN).
     */
    default <UNUSED> PermissionResolver<UNUSED> adminOrEditWithServicePrivileges() {
        // The same rule as above with the two inner checks swapped. For a user lacking both, the
        // refusal comes from edit() rather than from the serviceman role.
        return PermissionResolver.or(
                currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN"),
                PermissionResolver.and(edit(), currentEvidedAuthenticActiveWithAllRoles("ROLE_SERVICEMAN"))
        );
    }

    PermissionResolver<BasicUser> showUserWithDepartment();

    <U extends BasicUser> PermissionResolver<U> editOnReadableDepartmentsOfUser();

    <U extends BasicUser> PermissionResolver<U> canRepresentUser();

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthentic();

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActive();

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActiveWithAnyOfRoles(String... roles);

    <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActiveWithAllRoles(String... roles);

    /**
     * Prihlaseny (evidovany) uzivatel; anonymnimu se nabidne prihlaseni.
     */
    default <UNUSED> PermissionResolver<UNUSED> currentEvided() {
        // Always NOT_LOGGED when refused, even for a user who is evided. The subject is ignored.
        return (auth, ctx, subject) -> auth.isEvided()
                ? PermissionResult.allow()
                : PermissionResult.notLogged(Texts.ofNative("You must be logged in"));
    }

    default <UNUSED> PermissionResolver<UNUSED> currentNotEvided() {
        // A user who is already evided gets cannot(auth), which is FORBIDDEN because that user is
        // evided. The reason text is built only on refusal.
        return (auth, ctx, subject) -> PermissionResult.ifCan(!auth.isEvided(), auth, () -> Texts.ofNative("You are already logged in"));
    }

    /**
     * Predmetem je sam aktivni uzivatel.
     */
    default <U extends BasicUser> PermissionResolver<U> currentIsSubjectUser() {
        // A null subject is refused. For an anonymous auth the refusal becomes NOT_LOGGED, so the
        // user is offered a login.
        return (auth, ctx, subjectUser) -> PermissionResult.ifCan(
                subjectUser != null && auth.getActiveUser().equals(subjectUser),
                auth,
                () -> Texts.ofNative("You are not user %s".formatted(subjectUser)));
    }

    default <U extends BasicUser> PermissionResolver<U> currentEvidedAuthenticActiveIsSubjectUser() {
        // The login and activity checks run first. If they fail, the subject is never compared.
        return PermissionResolver.and(currentEvidedAuthenticActive(), currentIsSubjectUser());
    }

    /**
     * Predmetem je evidovany uzivatel.
     */
    default <U extends BasicUser> PermissionResolver<U> subjectUserIsEvided() {
        // A null subject is refused here with type FORBIDDEN. The lambdas that and() runs after
        // this check therefore only ever see a non-null user.
        return (auth, ctx, subjectUser) -> subjectUser != null && subjectUser.isEvided()
                ? PermissionResult.allow()
                : PermissionResult.pointless(Texts.ofNative("User is not evided"));
    }

    /**
     * Predmetem je evidovany aktivni ctenar, ktery ma nezablokovane (a nesmazane) ctenarske konto, jehoz
     * ctenarska kategorie pujcovani povoluje (def_ctenkat.je_pujc), tedy muze pujcovat.
     */
    default PermissionResolver<User> subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowed() {
        // The second check needs an account that is unblocked, not deleted, and whose category
        // does not say FALSE. A null lendingAllowed counts as allowed. A user whose only unblocked
        // account has lending set to FALSE passes the first check and is refused here.
        return PermissionResolver.and(subjectUserIsEvidedActiveUnblockedReader(), (auth, ctx, user) -> user.getReaderAccounts().stream()
                .anyMatch(account -> !account.getBlocked() && !account.getDeleted() && !Boolean.FALSE.equals(account.getReaderCategory().getLendingAllowed()))
                ? PermissionResult.allow()
                : PermissionResult.forbid(Texts.ofNative("Reader category does not allow lending")));
    }

    /**
     * Predmetem je evidovany aktivni uzivatel s danou roli (napr. dodavatel).
     */
    default PermissionResolver<User> subjectUserIsEvidedActiveWithRole(Class<? extends UserRole> roleType) {
        return PermissionResolver.and(subjectUserIsEvided(), (auth, ctx, user) -> {
            // Activity is checked before the role, so an inactive user without the role is refused
            // as not active.
            if (!user.isActive()) {
                return PermissionResult.forbid(Texts.ofNative("User is not active"));
            }
            return user.hasRole(roleType)
                    ? PermissionResult.allow()
                    : PermissionResult.forbid(Texts.ofNative("User has no role " + roleType.getSimpleName()));
        });
    }

    /**
     * Predmetem je evidovany aktivni ctenar s nezablokovanym (a nesmazanym) ctenarskym kontem.
     */
    default PermissionResolver<User> subjectUserIsEvidedActiveUnblockedReader() {
        return PermissionResolver.and(subjectUserIsEvided(), (auth, ctx, user) -> {
            if (!user.isActive()) {
                return PermissionResult.forbid(Texts.ofNative("User is not active"));
            }
            // An empty account list also matches noneMatch, so a user with no reader accounts is
            // refused.
            if (user.getReaderAccounts().stream().noneMatch(account -> !account.getBlocked() && !account.getDeleted())) {
                return PermissionResult.forbid(Texts.ofNative("User has no unblocked reader account"));
            }
            return PermissionResult.allow();
        });
    }

    /**
     * Jako {@link #subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowed()} a navic s platnou
     * registraci; kde je (podle oddeleni) povoleno pujcovat ctenarum s vyprselou registraci, staci
     * registrace existujici.
     */
    default PermissionResolver<User> subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowedAndActiveRegistration(ContextualProvider<Department, Boolean> expiredRegistrationAllowedProvider) {
        return PermissionResolver.and(subjectUserIsEvidedActiveUnblockedReaderWithLendingAllowed(), (auth, ctx, user) -> {
            // Only TRUE from the provider relaxes the rule to an existing registration. Null or
            // FALSE requires a valid one.
            boolean registered = Boolean.TRUE.equals(expiredRegistrationAllowedProvider.getOn(ctx))
                    ? !ReaderRole.isRegistrationNonExisting(user)
                    : ReaderRole.hasValidRegistration(user);
            return registered ? PermissionResult.allow() : PermissionResult.forbid(Texts.ofNative("User has no valid registration"));
        });
    }

    default <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithCatalogLicencedAction(Integer actionId) {
        // The licence check runs first, so a missing licence is reported before a missing action
        // right.
        return PermissionResolver.and(currentEvidedAuthenticEditWithCatalogLicence(), editAction(actionId));
    }

    default <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithLoanLicencedAction(Integer actionId) {
        return PermissionResolver.and(currentEvidedAuthenticEditWithLoanLicence(), editAction(actionId));
    }

    /**
     * Povoleno, je-li v oddeleni zapnuto (napr. nastavenim).
     */
    default <UNUSED> PermissionResolver<UNUSED> enabled(ContextualProvider<Department, Boolean> enabledProvider, Text disabledReason) {
        // A null setting for the department counts as disabled. The refusal type is FORBIDDEN.
        return (auth, ctx, subject) -> Boolean.TRUE.equals(enabledProvider.getOn(ctx))
                ? PermissionResult.allow()
                : PermissionResult.disabledFeature(disabledReason);
    }

    /**
     * Rozhodne filtr pristupu pres web (uzivatel, predmet a IP adresa pozadavku); nerozhodne-li
     * filtr, je povoleno.
     */
    default <E> PermissionResolver<E> webAccessFilter(Filter<WebAccess<E>> filter, HttpServletRequest request) {
        // The request is captured when the resolver is built, and every later check reads its
        // requester IP.
        return (auth, ctx, subject) -> {
            FilterResult result = filter.filter(new BasicWebAccess<>(auth.getActiveUser(), subject, IpAddressFactory.createRequesterIpAddress(request)));
            // Any result that is not denied is allowed, including an undecided one. A denial goes
            // through cannot(auth), so an anonymous user gets NOT_LOGGED, and a denial without a
            // reason names the filter id.
            return result.isDenied()
                    ? PermissionResult.cannot(auth, result.reason() != null ? result.reason() : Texts.ofNative("Access denied by filter %s".formatted(filter.getId())))
                    : PermissionResult.allow();
        };
    }
}
