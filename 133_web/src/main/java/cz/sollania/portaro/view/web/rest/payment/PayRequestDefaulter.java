/*
 * Fills gaps in a submitted payment request: missing amounts are computed from the items spec, and
 * a missing cashier department is set when only one choice exists. Each change makes a new record
 * copy through the with methods.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
@AllArgsConstructor
public class PayRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<PayRequest> {

    @NonNull
    private final PaymentAmountsCalculator paymentAmountsCalculator;
    @NonNull
    private final AuthenticatedAcceptableValuesResolver<PayRequest, Department> payRequestAllowedDepartmentsResolver;

    @Override
    public PayRequest modify(PayRequest formObject, Department ctx, UserAuthentication currentAuth) {
        if (formObject.amounts() == null) {
            // Without amounts the spec is required; its absence throws NullPointerException with
            // this message.
            val itemsSpec = Objects.requireNonNull(formObject.itemsSpec(), "Either amounts or itemsSpec must be present in payRequest");
            formObject = formObject.withAmounts(paymentAmountsCalculator.getAmounts(
                    itemsSpec.amountType(),
                    itemsSpec.owner(),
                    formObject.provider(),
                    ctx
            ));
            // Owner and amount type have been used for the calculation, so they are cleared; other
            // spec fields such as directPaymentOwner stay.
            formObject = formObject.withItemsSpec(itemsSpec.withAmountType(null).withOwner(null));
        }
        if (formObject.cashierDepartment() == null) {
            val acceptableDepartments = payRequestAllowedDepartmentsResolver.resolveAcceptableValues(formObject, ctx, currentAuth);
            // With several choices, e.g. a cash payment where the user edits two departments, the
            // field stays null for the user to pick; a gateway payment yields just ctx, which gets
            // set.
            if (acceptableDepartments.size() == 1) {
                formObject = formObject.withCashierDepartment(acceptableDepartments.getFirst());
            }
        }
        return formObject;
    }

}
