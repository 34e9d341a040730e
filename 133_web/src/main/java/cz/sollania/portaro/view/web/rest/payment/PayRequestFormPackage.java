package cz.sollania.portaro.view.web.rest.payment;

import cz.sollania.portaro.form.Form;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.submit.FormSubmitTarget;

import lombok.Getter;
import lombok.NonNull;

/**
 * Form response for a payment. It carries flags that tell the client which parts of the payment
 * may be added or edited.
 */
@Getter
public class PayRequestFormPackage extends SubmittingFormPackage<PayRequest> {

    private final boolean directPaymentAddable;
    private final boolean creditPaymentAddable;
    private final boolean typesEditable;
    private final boolean sumsEditable;

    /**
     * Takes the text from the form and the submit settings from the submit target; the response
     * type is "paymentForm" and the package never ends the conversation.
     */
    public PayRequestFormPackage(@NonNull Form formSetting, @NonNull PayRequest formObject, @NonNull FormSubmitTarget formSubmitTarget, boolean directPaymentAddable, boolean creditPaymentAddable, boolean typesEditable, boolean sumsEditable) {
        super("paymentForm", formSetting, formObject, formSubmitTarget);
        this.directPaymentAddable = directPaymentAddable;
        this.creditPaymentAddable = creditPaymentAddable;
        this.typesEditable = typesEditable;
        this.sumsEditable = sumsEditable;
    }
}
