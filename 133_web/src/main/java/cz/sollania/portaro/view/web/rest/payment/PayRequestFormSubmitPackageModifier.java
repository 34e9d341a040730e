/*
 * Turns the generic submit package of a payment form into a PayRequestFormPackage that also tells
 * the client which actions are allowed. Three of its flags depend on whether the current user
 * holds the librarian role; the credit flag depends only on the context department.
 */
package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;
import lombok.val;

@Slf4j
@AllArgsConstructor
public class PayRequestFormSubmitPackageModifier implements TypedAuthenticatedContextualObjectModifier<SubmittingFormPackage<PayRequest>> {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> creditPaymentEnabledProvider;

    @Override
    public SubmittingFormPackage<PayRequest> modify(SubmittingFormPackage<PayRequest> formPackage, Department ctx, UserAuthentication currentAuth) {
        val formObject = formPackage.getFormObject();
        // The form setting, object and submit target are copied unchanged; only the four flags are
        // added.
        return new PayRequestFormPackage(
                formPackage.getFormSetting(),
                formObject,
                formPackage.getFormSubmitTarget(),
                isDirectPaymentAddable(currentAuth, formObject),
                isCreditPaymentAddable(ctx),
                isTypesEditable(currentAuth),
                isSumsEditable(currentAuth)
        );
    }

    private boolean isDirectPaymentAddable(UserAuthentication currentAuth, PayRequest formObject) {
        // Needs a librarian and a spec naming a direct-payment owner; a null spec yields false
        // before directPaymentOwner is read.
        return isLibrarianCurrentAuth(currentAuth) && formObject.itemsSpec() != null && formObject.itemsSpec().directPaymentOwner() != null;
    }

    private boolean isSumsEditable(UserAuthentication currentAuth) {
        return isLibrarianCurrentAuth(currentAuth);
    }

    private boolean isTypesEditable(UserAuthentication currentAuth) {
        return isLibrarianCurrentAuth(currentAuth);
    }

    private boolean isLibrarianCurrentAuth(UserAuthentication currentAuth) {
        // Librarian status is the presence of ROLE_LIBRARIAN in what getRole returns; direct
        // payment, types and sums all share this one test.
        return currentAuth.getRole().contains("ROLE_LIBRARIAN");
    }

    private boolean isCreditPaymentAddable(@NonNull Department ctx) {
        // Credit availability ignores the user and comes from the provider for the context
        // department.
        return creditPaymentEnabledProvider.getOn(ctx);
    }

}
