/*
 * Checks when a reader registration is valid and how a Person's roles apply per department. reader
 * builds a reader account in LIBRARY from a user id, registration and expiry dates and a deleted
 * flag. A Person holds the roles added to it and its readable and editable departments, which
 * hasRoleOn and roleStreamOn consult.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;
import cz.sollania.portaro.user.role.reader.PrintType;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;
import cz.sollania.portaro.user.role.reader.ReaderRoleImpl;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UserRolesTest {

    private static final Department LIBRARY = new Department(1, "Library");
    private static final Department BRANCH = new Department(2, "Branch");

    private static ReaderRoleImpl reader(Integer userId, LocalDate registered, LocalDate expires, boolean deleted) {
        return new ReaderRoleImpl(userId, "C1", "B1", registered, expires, new ReaderCategory("DO", "Adults"), LIBRARY,
                deleted, false, null, null, null, PrintType.EMAIL, PrintType.EMAIL);
    }

    @Test
    void registrationIsValidUntilItsLastDayAndNotForDeletedOrUnregisteredAccounts() {
        LocalDate today = LocalDate.now();
        // The expiry day itself still counts as valid, and a null expiry never expires.
        assertTrue(reader(5, today.minusYears(1), today, false).hasValidRegistration());
        assertTrue(reader(5, today.minusYears(1), null, false).hasValidRegistration());
        // An account that expired yesterday is not valid, and isRegistrationExpired is true for
        // it.
        assertFalse(reader(5, today.minusYears(1), today.minusDays(1), false).hasValidRegistration());
        assertTrue(reader(5, today.minusYears(1), today.minusDays(1), false).isRegistrationExpired());
        // A deleted account is invalid even with a future expiry.
        assertFalse(reader(5, today.minusYears(1), today.plusDays(1), true).hasValidRegistration());
        // Without a registration date the account is not valid, even with a future expiry.
        assertFalse(reader(5, null, today.plusDays(1), false).hasValidRegistration());

        Person person = new Person(5);
        assertFalse(ReaderRole.hasValidRegistration(person), "a user without reader account has no valid registration");
        person.addUserRole(reader(5, today.minusYears(1), today.plusDays(1), false));
        assertTrue(ReaderRole.hasValidRegistration(person));
    }

    @Test
    void rolesApplyOnTheUsersDepartmentsAndGiveRoleNames() {
        Person person = new Person(7);
        person.addUserRole(reader(7, LocalDate.now(), null, false));
        // Per the role set below, this reader and editor account together give ROLE_EVIDED,
        // ROLE_READER, ROLE_LIBRARIAN and ROLE_SERVICEMAN.
        person.addUserRole(new EditorAccount(7, true, null, null, EditLevel.fromValue(5), true));
        person.setReadableDepartments(List.of(LIBRARY, BRANCH));
        person.setEditableDepartments(List.of(LIBRARY));

        // The reader role holds on the readable BRANCH although the account is in LIBRARY, while
        // the editor role holds only on the editable LIBRARY.
        assertTrue(person.hasRoleOn(ReaderRole.class, BRANCH));
        assertTrue(person.hasRoleOn(EditorAccount.class, LIBRARY));
        assertFalse(person.hasRoleOn(EditorAccount.class, BRANCH));
        // The one reader account is streamed once for LIBRARY.
        assertEquals(1, person.roleStreamOn(ReaderRole.class, LIBRARY).count());

        assertEquals(java.util.Set.of("ROLE_EVIDED", "ROLE_READER", "ROLE_LIBRARIAN", "ROLE_SERVICEMAN"), person.getRole());
        // The anonymous user has no role names at all, not even ROLE_EVIDED.
        assertEquals(java.util.Set.of(), NoConcreteUser.anonymousUser().getRole());
    }
}
