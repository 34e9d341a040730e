package cz.sollania.portaro.view.web.rest.payment;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.api.ActionRequestMethod;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.form.conversation.SubmittingFormPackage;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmitTarget;

import lombok.NonNull;

/**
 * Form response for a payment. It carries flags that tell the client which parts of the payment
 * may be added or edited.
 */
public record PayRequestFormPackage(
        @NonNull Text text,
        @NonNull Form formSetting,
        @NonNull PayRequest formObject,
        @JsonIgnore @NonNull FormSubmitTarget formSubmitTarget,
        @NonNull String submitPath,
        @NonNull ActionRequestMethod submitMethod,
        boolean submitAsPage,
        boolean directPaymentAddable,
        boolean creditPaymentAddable,
        boolean typesEditable,
        boolean sumsEditable
) implements SubmittingFormPackage<PayRequest> {

    /**
     * Takes the text from the form and the submit settings from the submit target
     */
    public PayRequestFormPackage(@NonNull Form formSetting, @NonNull PayRequest formObject, @NonNull FormSubmitTarget formSubmitTarget, boolean directPaymentAddable, boolean creditPaymentAddable, boolean typesEditable, boolean sumsEditable) {
        this(
                formSetting.getText(),
                formSetting,
                formObject,
                formSubmitTarget,
                formSubmitTarget.path(),
                formSubmitTarget.method(),
                formSubmitTarget.asPage(),
                directPaymentAddable,
                creditPaymentAddable,
                typesEditable,
                sumsEditable
        );
    }

    /**
     * Constant type tag the client uses to recognise this response.
     */
    public @NonNull String responseType() {
        return "paymentForm";
    }

    /**
     * A payment form always stays open, so this package never ends the conversation.
     */
    public boolean finished() {
        return false;
    }

}
