/*
 * Checks how an exemplar availability built from appserver data decides its capabilities and
 * state. The standard loan-request permission, set after construction, gates ordering and
 * reservation but not pickup. The lend fields of the data decide between free and lent, and an
 * error response yields an availability that is not reasonable and offers nothing.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityAppserverData;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityCapabilitiesAppserverData;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.user.User;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppserverDataBackedExemplarAvailabilityTest {

    private static final Department BUILDING = new Department(1, "Central");

    /**
     * Builds the availability with mocked loan settings and user, then sets the standard
     * permission the capability checks read.
     */
    private static AppserverDataBackedExemplarAvailability availability(ExemplarAvailabilityAppserverData data, AbstractKnownAvailability.Permission standardPermission) {
        AppserverDataBackedExemplarAvailability av = new AppserverDataBackedExemplarAvailability("1", Mockito.mock(LoanSetting.class), Mockito.mock(User.class), data);
        av.setStandardLoanRequestPermitted(standardPermission);
        return av;
    }

    @Test
    void orderAndReservationAreOfferedOnlyWhenStandardRequestIsNotForbidden() {
        // The three building lists are shown by the expected results to feed pickup, order and
        // reservation, in that order.
        var abs = new ExemplarAvailabilityCapabilitiesAppserverData(List.of(BUILDING), List.of(BUILDING), List.of(BUILDING));
        // The null lend fields and an empty last list describe an exemplar that is not lent.
        var data = new ExemplarAvailabilityAppserverData(abs, null, null, null, List.of());

        // MAYBE_AFTER_LOGIN is not a refusal, so all three capabilities are offered, pickup first.
        List<Capability> allowed = availability(data, AbstractKnownAvailability.Permission.MAYBE_AFTER_LOGIN).getCapabilities();
        assertEquals(List.of(new Pickupability(List.of(BUILDING)), new StandardOrderability(List.of(BUILDING)), new StandardReservability(List.of(BUILDING))), allowed);

        // FORBIDDEN removes order and reservation but leaves pickup, which does not depend on the
        // permission.
        List<Capability> forbidden = availability(data, AbstractKnownAvailability.Permission.FORBIDDEN).getCapabilities();
        assertEquals(List.of(new Pickupability(List.of(BUILDING))), forbidden);
    }

    @Test
    void lentExemplarIsNotFreeAndErrorResponseHasNoCapabilities() {
        // Only pickup has buildings here; order and reservation lists are null.
        var abs = new ExemplarAvailabilityCapabilitiesAppserverData(List.of(BUILDING), null, null);
        var free = availability(new ExemplarAvailabilityAppserverData(abs, null, null, null, List.of()), AbstractKnownAvailability.Permission.ALLOWED);
        assertTrue(free.isFree());

        // A date and the value 5 in the lend fields make the same exemplar count as lent and no
        // longer free.
        var lent = availability(new ExemplarAvailabilityAppserverData(abs, null, new Date(), 5, List.of()), AbstractKnownAvailability.Permission.ALLOWED);
        assertTrue(lent.isLent());
        assertFalse(lent.isFree());

        // An error response with code 12 is not reasonable and yields an empty capability list,
        // even with ALLOWED permission.
        var error = availability(ExemplarAvailabilityAppserverData.ofError(12, "Exemplar not found"), AbstractKnownAvailability.Permission.ALLOWED);
        assertFalse(error.isReasonable());
        assertTrue(error.getCapabilities().isEmpty());
    }
}
