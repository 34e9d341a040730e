/*
 * Fills gaps in an MVS local-document loan request for a given department. A missing deadline
 * becomes now plus the department's default number of days, and each missing yes/no option becomes
 * false.
 */
package cz.sollania.portaro.view.web.rest.loan;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.mvs.MvsLocalDocumentLoanRequestRequest;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(onConstructor_ = {@ConstructorProperties("defaultInterestInDaysProvider")})
public class MvsLocalDocumentLoanRequestRequestDefaulter implements TypedDepartmentedObjectModifier<MvsLocalDocumentLoanRequestRequest> {

    // The default is looked up per department, so departments can have different default deadline
    // lengths.
    @NonNull private final ContextualProvider<Department, @NonNull Integer> defaultInterestInDaysProvider;

    @Override
    public MvsLocalDocumentLoanRequestRequest modify(MvsLocalDocumentLoanRequestRequest request, Department ctx) {
        if (request.deadline() == null) {
            // With a provider result of 14, a request handled now gets a deadline 14 days later.
            // The result of each with-call is reassigned, so later steps keep the earlier changes.
            request = request.withDeadline(Instant.now().plus(defaultInterestInDaysProvider.getOn(ctx), ChronoUnit.DAYS));
        }
        if (request.eventuallyReservable() == null) {
            request = request.withEventuallyReservable(false);
        }
        if (request.inPlaceLendable() == null) {
            request = request.withInPlaceLendable(false);
        }
        if (request.byCopySolvable() == null) {
            request = request.withByCopySolvable(false);
        }
        return request;
    }

}
