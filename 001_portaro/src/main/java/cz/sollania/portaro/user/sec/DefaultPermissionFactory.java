/*
 * Builds the permission rules as PermissionResolver lambdas that take an authentication, a context
 * department and a subject, and return a PermissionResult. Rules are layered: currentEvided, then
 * authenticity, then active user, then role checks, then edit(), then checks specific to a
 * subject. Layers are combined with PermissionResolver.and and PermissionResolver.or. Every method
 * builds new resolvers, and the loaders, feature flags and licences are queried only when a
 * resolver is evaluated. The class keeps no mutable state beyond its injected collaborators.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.UserLicenceChecker;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.ContextHierarchySelection;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.HierarchyContextsByModeLoader;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.permission.ActionPermissionAccessor;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;

import java.util.Arrays;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class DefaultPermissionFactory implements PermissionFactory {

    @NonNull private final ActionPermissionAccessor actionPermissionAccessor;
    @NonNull private final UserLicenceChecker userLicenceChecker;
    @NonNull private final FeatureManager featureManager;
    /**
     * Gives the departments the current auth may edit, either as families (used for showing) or as
     * subtrees (used for editing).
     */
    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull private final RepresentableUserLoader representableUserLoader;
    /**
     * Gives the departments a subject user can read; the user-based rules compare these against
     * the editable departments.
     */
    @NonNull private final UserDepartmentsLoader readableUserDepartmentsLoader;
    /**
     * Expands the context department into its whole subtree for the department overlap test in
     * edit().
     */
    @NonNull private final HierarchyContextsByModeLoader<Department> hierarchyContextsByModeLoader;
    /**
     * Gives the minimum authenticity required in a given department, so the requirement can differ
     * per department.
     */
    @NonNull private final ContextualProvider<Department, Authenticity> requiredAuthenticity;

    @Override
    public <E> PermissionResolver<E> feature(String feature) {
        // The flag is read on every evaluation, not when the resolver is built, so enabling a
        // feature later affects resolvers that already exist.
        return (auth, dept, subject) -> featureManager.isEnabled(feature)
                ? PermissionResult.allow()
                : PermissionResult.disabled(Texts.ofNative("Feature %s is not enabled".formatted(feature)));
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithCatalogLicence() {
        // Steps run in this order: active authentic user, catalog licence for this auth in this
        // department, then edit(). edit() repeats the active authentic check through its role
        // checks.
        return PermissionResolver.and(
                currentEvidedAuthenticActive(),
                (auth, dept, subject) -> userLicenceChecker.hasCatalogLicence(auth, dept)
                        ? PermissionResult.allow()
                        : PermissionResult.cannot(auth, Texts.ofNative("User %s has not licence for cataloging".formatted(auth))),
                edit()
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticEditWithLoanLicence() {
        // Same chain as the catalog variant, but with the loan licence; the denial names the
        // active user's text.
        return PermissionResolver.and(
                currentEvidedAuthenticActive(),
                (auth, dept, subject) -> userLicenceChecker.hasLoanLicence(auth, dept)
                        ? PermissionResult.allow()
                        : PermissionResult.cannot(auth, MultiText.ofTexts("You ({}) dont have licence for lending", auth.getActiveUser().getText())),
                edit()
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> editAction(Integer actionId) {
        // Adds the action's effective permission for the active user on top of edit(); with
        // actionId 42 the denial reads "You dont have user permission for action 42".
        return PermissionResolver.and(edit(), (auth, dept, subject) ->
                actionPermissionAccessor.getEffectivePermission(actionId, auth.getActiveUser()).isPermitted()
                        ? PermissionResult.allow()
                        : PermissionResult.forbidden(MultiText.ofTexts(Texts.ofNative("You dont have user permission for action"), Texts.ofNumber(actionId)).withSpaceDelimiter()));
    }

    @Override
    public PermissionResolver<Department> showSubjectWithDepartment() {
        // Uses department families, while editSubjectWithDepartment uses subtrees, so showing can
        // reach departments that editing cannot; both still require edit() on the context
        // department.
        return PermissionResolver.and(
                edit(),
                (auth, dept, subjectDepartment) -> PermissionResult.ifCan(
                        currentAuthEditableDepartmentsLoader.getFamiliesByAuth(auth).contains(subjectDepartment),
                        auth,
                        () -> MultiText.ofTexts(Texts.ofNative("You cannot edit subject with department"), subjectDepartment.getText()).withSpaceDelimiter()
                )
        );
    }

    @Override
    public PermissionResolver<Department> editSubjectWithDepartment() {
        // The subject department must lie in one of the auth's editable subtrees.
        return PermissionResolver.and(
                edit(),
                (auth, dept, subjectDepartment) -> PermissionResult.ifCan(
                        currentAuthEditableDepartmentsLoader.getSubtreesByAuth(auth).contains(subjectDepartment),
                        auth,
                        () -> MultiText.ofTexts(Texts.ofNative("You cannot edit subject with department"), subjectDepartment.getText()).withSpaceDelimiter()
                )
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> edit() {
        // Librarian is always required, and then either admin or a department overlap is enough.
        return PermissionResolver.and(
                currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN"),
                PermissionResolver.or(
                        currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN"),
                        (auth, dept, subject) -> {
                            // Example of the overlap test: editable subtrees {A, A1} and context
                            // A1 with subtree {A1, A1b} intersect at A1, so the user is allowed; a
                            // context B with no shared department is refused.
                            var editableDepartmentSubtrees = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(auth);
                            var ctxSubtree = hierarchyContextsByModeLoader.getAllByMode(dept, ContextHierarchySelection.SUBTREE);
                            return PermissionResult.ifCan(
                                    ListUtil.hasIntersection(editableDepartmentSubtrees, ctxSubtree),
                                    auth,
                                    () -> MultiText.ofTexts(Texts.ofNative("You cannot edit on department"), dept.getText()).withSpaceDelimiter()
                            );
                        }
                )
        );
    }

    @Override
    public PermissionResolver<BasicUser> showUserWithDepartment() {
        // Non-admin librarians may see a user if showSubjectWithDepartment passes for the user's
        // readable departments, combined through orSubjects; each of those checks again includes
        // edit() on the context department.
        return PermissionResolver.and(
                currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN"),
                PermissionResolver.or(
                        currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN"),
                        (auth, dept, subjectUser) -> {
                            var readableDepartmentRoots = readableUserDepartmentsLoader.getAllByUser(subjectUser);
                            return PermissionResolver.orSubjects(
                                    showSubjectWithDepartment(),
                                    auth,
                                    dept,
                                    readableDepartmentRoots
                            );
                        }
                )
        );
    }

    @Override
    public <U extends BasicUser> PermissionResolver<U> editOnReadableDepartmentsOfUser() {
        return PermissionResolver.and(
                currentEvidedAuthenticActiveWithAllRoles("ROLE_LIBRARIAN"),
                PermissionResolver.or(
                        currentEvidedAuthenticActiveWithAllRoles("ROLE_ADMIN"),
                        (auth, dept, subjectUser) -> {
                            // The user being edited, not the context department, decides here: any
                            // shared department between the auth's editable subtrees and the
                            // user's readable departments allows the edit.
                            var editableDepartmentSubtrees = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(auth);
                            var readableDepartmentRoots = readableUserDepartmentsLoader.getAllByUser(subjectUser);
                            return PermissionResult.ifCan(
                                    ListUtil.hasIntersection(editableDepartmentSubtrees, readableDepartmentRoots),
                                    auth,
                                    () -> MultiText.ofTexts(
                                            Texts.ofNative("You cannot edit user with departments"),
                                            MultiText.ofTexts(readableDepartmentRoots).withDelimiter(",")
                                    ).withSpaceDelimiter()
                            );
                        }
                )
        );
    }

    @Override
    public <U extends BasicUser> PermissionResolver<U> canRepresentUser() {
        // A user may act for themselves through currentIsSubjectUser, or for anyone in the active
        // user's list of representable users.
        return PermissionResolver.or(
                currentIsSubjectUser(),
                (auth, dept, subjectUser) -> {
                    // The list is loaded again on every evaluation, so changes in representation
                    // take effect at once.
                    var representableUsers = representableUserLoader.getAllRepresentableUsers(auth.getActiveUser());
                    return representableUsers.contains(subjectUser)
                            ? PermissionResult.allow()
                            : PermissionResult.forbidden(Texts.ofNative("User %s cannot represent %s".formatted(auth.getActiveUser(), subjectUser)));
                }
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthentic() {
        return PermissionResolver.and(
                currentEvided(),
                (auth, dept, targetUser) -> {
                    // The required level is looked up for the context department; if the current
                    // authenticity is worse than it, the result is insufficient rather than
                    // forbidden.
                    var authenticity = requiredAuthenticity.getOn(dept);
                    if (auth.getAuthenticity().isWorseThan(authenticity)) {
                        return PermissionResult.insufficient();
                    }
                    return PermissionResult.allow();
                }
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActive() {
        return PermissionResolver.and(
                currentEvidedAuthentic(),
                (auth, dept, targetUser) ->
                        auth.getActiveUser().isActive() ? PermissionResult.allow() : PermissionResult.notActive()
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActiveWithAnyOfRoles(String... roles) {
        return PermissionResolver.and(
                currentEvidedAuthenticActive(),
                (auth, dept, targetUser) ->
                        ListUtil.hasAny(auth.getRole(), roles)
                                ? PermissionResult.allow()
                                : PermissionResult.forbidden(Texts.ofNative("You must have %s role".formatted(toHumanReadableRoles(roles))))
        );
    }

    @Override
    public <UNUSED> PermissionResolver<UNUSED> currentEvidedAuthenticActiveWithAllRoles(String... roles) {
        return PermissionResolver.and(
                currentEvidedAuthenticActive(),
                (auth, dept, targetUser) ->
                        ListUtil.hasAll(auth.getRole(), roles)
                                ? PermissionResult.allow()
                                : PermissionResult.forbidden(Texts.ofNative("You must have all of %s roles".formatted(toHumanReadableRoles(roles))))
        );
    }

    /**
     * Joins with a bare comma, so ["ROLE_LIBRARIAN","ROLE_ADMIN"] becomes
     * "librarian,administrator".
     */
    private String toHumanReadableRoles(String[] roles) {
        return Arrays.stream(roles)
                .map(this::toHumanReadableRole)
                .collect(Collectors.joining(","));
    }

    private String toHumanReadableRole(String role) {
        return switch (role) {
            case "ROLE_READER" -> "reader";
            case "ROLE_LIBRARIAN" -> "librarian";
            case "ROLE_ADMIN" -> "administrator";
            case "ROLE_LIBRARY" -> "library";
            case "ROLE_SUPPLIER" -> "supplier";
            case "ROLE_SERVICEMAN" -> "serviceman";
            // Unknown role names are shown unchanged, so messages still name the role.
            default -> role;
        };
    }

}
