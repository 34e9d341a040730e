/*
 * Tests how permission resolvers combine and how a refusal is typed, then how
 * DepartmentAccessorImpl walks a fixed department tree. hasRole builds a resolver from a role
 * check. auth builds an authentication whose user getters throw, so the resolvers under test may
 * only read roles, authenticity and whether the user is evided. The tree has ROOT(1) with children
 * BRANCH(2) and OTHER(4), and SUB_BRANCH(3) under BRANCH.
 */
package cz.sollania.portaro.security;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessorImpl;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Skladani pravidel opravneni (and/or) a typ zakazu podle prihlaseni; strom oddeleni, podle ktereho
 * se opravneni k oddelenim vyhodnocuji.
 */
class PermissionRulesTest {

    private static final Department ROOT = department(1, null);
    private static final Department BRANCH = department(2, 1);
    private static final Department SUB_BRANCH = department(3, 2);
    private static final Department OTHER = department(4, 1);

    private static Department department(int id, Integer parentId) {
        // The parent id argument links departments into the tree, and null marks the root; the id
        // is passed again as the third argument.
        return new Department(id, "Dept " + id, id, null, parentId, true, null, true, false, Department.DEFAULT_ACCOUNT_UNIT_ID, null, null, null, null, null);
    }

    private static UserAuthentication auth(boolean evided, Authenticity authenticity, String... roles) {
        return new UserAuthentication() {
            @Override
            public User getActiveUser() {
                throw new UnsupportedOperationException();
            }

            @Override
            public AuthableUser getAuthenticatedUser() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Set<String> getRole() {
                return Set.of(roles);
            }

            @Override
            public Authenticity getAuthenticity() {
                return authenticity;
            }

            @Override
            public boolean isEvided() {
                return evided;
            }
        };
    }

    private static <S> PermissionResolver<S> hasRole(String role) {
        // ifCan allows when the role is present and otherwise forbids, with a forbid type that
        // depends on the authentication, as the anonymous test shows.
        return (auth, ctx, subject) -> PermissionResult.ifCan(auth.getRole().contains(role), auth);
    }

    @Test
    void andStopsOnFirstForbiddingAndOrNeedsOneAllowing() {
        PermissionResolver<Void> librarianAndAdmin = PermissionResolver.and(hasRole("ROLE_LIBRARIAN"), hasRole("ROLE_ADMIN"));
        PermissionResolver<Void> librarianOrAdmin = PermissionResolver.or(hasRole("ROLE_LIBRARIAN"), hasRole("ROLE_ADMIN"));
        UserAuthentication librarian = auth(true, Authenticity.ONE_CONFIDENTAL_FACTOR, "ROLE_LIBRARIAN");

        // The librarian lacks ROLE_ADMIN, so and is refused while or is allowed by its first
        // resolver; ROOT is passed as context and null as subject, which these role checks ignore.
        assertFalse(librarianAndAdmin.can(librarian, ROOT, null).allowed());
        assertTrue(librarianOrAdmin.can(librarian, ROOT, null).allowed());
        // With both roles every resolver of and allows.
        assertTrue(librarianAndAdmin.can(auth(true, Authenticity.ONE_CONFIDENTAL_FACTOR, "ROLE_LIBRARIAN", "ROLE_ADMIN"), ROOT, null).allowed());
    }

    @Test
    void anonymousIsAskedToLogInAndLoggedUserIsForbidden() {
        PermissionResolver<Void> librarian = hasRole("ROLE_LIBRARIAN");

        // auth(false, NONE) is a user that is not evided, has no authenticity and has no roles.
        PermissionResult anonymousResult = librarian.can(auth(false, Authenticity.NONE), ROOT, null);
        PermissionResult readerResult = librarian.can(auth(true, Authenticity.ONE_CONFIDENTAL_FACTOR, "ROLE_READER"), ROOT, null);

        // The resolver and missing role are the same, but the user that is not evided gets
        // NOT_LOGGED, and the evided reader gets FORBIDDEN.
        assertEquals(PermissionResult.ForbidReasonType.NOT_LOGGED, anonymousResult.forbidding().type());
        assertEquals(PermissionResult.ForbidReasonType.FORBIDDEN, readerResult.forbidding().type());
        // Authenticity levels are ordered: one public factor ranks below two factors, and the
        // OR_BETTER level counts as at least one confidential factor.
        assertTrue(Authenticity.ONE_PUBLIC_FACTOR.isWorseThan(Authenticity.TWO_ANY_FACTORS));
        assertTrue(Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER.isAtLeast(Authenticity.ONE_CONFIDENTAL_FACTOR));
    }

    @Test
    void departmentTreeScopes() {
        // The accessor reads all four departments from the codebook and derives the tree from
        // their parent ids.
        DepartmentAccessorImpl accessor = new DepartmentAccessorImpl(AllValuesProvidedCodebook.ofIdentified(() -> List.of(ROOT, BRANCH, SUB_BRANCH, OTHER)));

        // SUBTREE lists the department itself first, then its descendants, and leaves out the
        // sibling OTHER.
        assertEquals(List.of(BRANCH, SUB_BRANCH), accessor.getAllByScope(BRANCH, HierarchyLoadScope.SUBTREE));
        // The chain runs from the department upward to the root.
        assertEquals(List.of(SUB_BRANCH, BRANCH, ROOT), accessor.getThisAndParentsChain(SUB_BRANCH));
        // ANCESTORS_ONLY is the same upward chain without the department itself.
        assertEquals(List.of(BRANCH, ROOT), accessor.getAllByScope(SUB_BRANCH, HierarchyLoadScope.ANCESTORS_ONLY));
        // The family of BRANCH is its ancestors, itself and its descendants, root first, without
        // the sibling OTHER.
        assertEquals(List.of(ROOT, BRANCH, SUB_BRANCH), accessor.getFamily(BRANCH));
        // Of the given departments, the one highest in the tree wins, and BRANCH is the parent of
        // SUB_BRANCH.
        assertEquals(BRANCH, accessor.getMostTopDepartment(List.of(SUB_BRANCH, BRANCH)));
        // Listing ROOT does not stand for its descendants, so two of the four departments do not
        // cover all.
        assertFalse(accessor.coversAllDepartments(List.of(ROOT, BRANCH)));
    }
}
