/*
 * Fills unset values of a PassiveMvsRequestRequest for a department, so that validation sees a
 * complete request.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"defaultInterestInDaysProvider"}))
public class PassiveMvsRequestRequestDefaulter implements TypedDepartmentedObjectModifier<PassiveMvsRequestRequest> {

    @NonNull
    private final ContextualProvider<Department, @NonNull Integer> defaultInterestInDaysProvider;

    @Override
    public PassiveMvsRequestRequest modify(PassiveMvsRequestRequest request, Department ctx) {
        if (request.getDeadline() == null) {
            // With a provider value of 30, the deadline becomes exactly 30 days from now, keeping
            // the current time of day.
            request = request.withDeadline(Instant.now().plus(defaultInterestInDaysProvider.getOn(ctx), ChronoUnit.DAYS));
        }
        // Only nulls become false; explicit true or false values are left unchanged.
        if (request.getAbroadDeliverable() == null) { request = request.withAbroadDeliverable(false); }
        if (request.getEventuallyReservable() == null) { request = request.withEventuallyReservable(false); }
        if (request.getInPlaceLendable() == null) { request = request.withInPlaceLendable(false); }
        if (request.getByCopySolvable() == null) { request = request.withByCopySolvable(false); }

        return request;
    }

}
