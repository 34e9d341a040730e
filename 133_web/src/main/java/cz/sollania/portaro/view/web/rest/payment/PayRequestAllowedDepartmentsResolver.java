/*
 * Decides which departments a payment form may offer as cashier department, based on any choice
 * already made, the provider type, the current user and the context department.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.payment.PayCommand;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class PayRequestAllowedDepartmentsResolver implements AuthenticatedAcceptableValuesResolver<PayRequest, Department> {

    @NonNull
    private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;

    @Override
    public List<Department> resolveAcceptableValues(PayRequest formObject, Department ctx, UserAuthentication currentAuth) {
        // A department already set is the sole choice, so the offered list shrinks to it.
        if (formObject.cashierDepartment() != null) {
            return List.of(formObject.cashierDepartment());
        }
        // Cash and terminal payments may use any department the current user can edit, as provided
        // for ctx; gateway payments may use only ctx itself.
        if (PayCommand.isOfType(formObject.provider(), "cash") || PayCommand.isOfType(formObject.provider(), "terminal")) {
            return editableDepartmentsAuthenticatedContextualProvider.getOn(currentAuth, ctx);
        } else if (PayCommand.isOfType(formObject.provider(), "gateway")) {
            return List.of(ctx);
        }
        // Any other provider type is rejected with its name in the message.
        throw new UnsupportedOperationException("Unknown payment provider %s".formatted(formObject.provider()));
    }

}
