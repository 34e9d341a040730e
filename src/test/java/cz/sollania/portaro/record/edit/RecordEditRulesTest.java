/*
 * Tests the precedence of field display types and the permission checks of SecurityManager. The
 * anonymous SecurityManager implements only resolve, so can and throwIfCannot are the inherited
 * ones, working from resolve's result.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.AccessDeniedException;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;

import java.util.Set;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules the record editing rests on: which field display setting wins when settings are combined,
 * and how an edit is refused when the security manager forbids it.
 */
class RecordEditRulesTest {

    private static final Department CTX = new Department(1, "Hlavni budova");
    private static final UserAuthentication AUTH = CurrentAuth.createAsAnonymous();
    /**
     * The edit action takes a String subject, which the stub's resolve tests directly.
     */
    private static final Action<String> EDIT = Action.withSubject("RecordEdit", String.class);

    @Test
    void editableDisplayTypeWinsOverHiddenAndTieKeepsThis() {
        // HIDDEN loses to ALWAYS, so pickBetter returns its argument.
        assertSame(FieldDisplayType.ALWAYS, FieldDisplayType.HIDDEN.pickBetter(FieldDisplayType.ALWAYS));
        assertSame(FieldDisplayType.EDIT_ONLY, FieldDisplayType.EDIT_ONLY.pickBetter(FieldDisplayType.SHOW_ONLY));
        // A type counts as better than itself, so on a tie pickBetter keeps the receiver.
        assertTrue(FieldDisplayType.WHEN_FILLED.isBetterThan(FieldDisplayType.WHEN_FILLED));
        assertFalse(FieldDisplayType.IGNORED.isBetterThan(FieldDisplayType.HIDDEN));
        // The codebook resolves id 99 to IGNORED.
        assertSame(FieldDisplayType.IGNORED, FieldDisplayType.CODEBOOK.getById(99));
    }

    @Test
    void forbiddenEditIsRefusedWithItsReason() {
        SecurityManager securityManager = new SecurityManager() {
            @Override
            public <SUBJECT> PermissionResult resolve(Action<SUBJECT> action, UserAuthentication currentAuth, Department currentDepartment, SUBJECT subject) {
                // Only the subject "locked" is forbidden, with a native text as its reason; every
                // other subject is allowed.
                return Set.of("locked").contains(subject) ? PermissionResult.forbidden(Texts.ofNative("Record is locked")) : PermissionResult.allow();
            }
        };

        assertTrue(securityManager.can(EDIT, AUTH, CTX, "free"));
        // For an allowed subject throwIfCannot returns without throwing.
        securityManager.throwIfCannot(EDIT, AUTH, CTX, "free");

        assertFalse(securityManager.can(EDIT, AUTH, CTX, "locked"));
        AccessDeniedException e = assertThrows(AccessDeniedException.class, () -> securityManager.throwIfCannot(EDIT, AUTH, CTX, "locked"));
        // The exception carries the same text as the forbidden result.
        assertEquals(Texts.ofNative("Record is locked"), e.getText());
    }
}
