/*
 * Form record for discarding an exemplar, posted to the discard endpoint. Jakarta constraints
 * check each field: the reason and consultation number may be at most 20 characters, and the cost
 * must be non-negative and present. The discard number is chosen in a disabled single-value
 * editor, whose options come from the discardNumberSequenceAuthenticatedContextualProvider bean.
 * When required validation fails, the discardionRequestDefaulter bean gets a chance to fill the
 * discard number. Lombok's @With generates copy methods such as withDiscardNumber, which the
 * defaulter uses to return a changed copy.
 */
package cz.sollania.portaro.exemplar.discard;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.replacementway.ReplacementWay;
import cz.sollania.portaro.form.editor2.annotation.EditorOptions;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.math.BigDecimal;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

/**
 * Formular vyrazeni exemplare; ubytkove cislo se nabizi z vygenerovanych cisel (viz
 * {@link DiscardionRequestDefaulter}).
 */
@Form(id = "exemplarDiscardion", title = "{commons.vyradit}")
@FormSubmit(path = "/api/exemplars/discard")
@AfterRequiredValidationViolation(bean = "discardionRequestDefaulter")
@With
public record ExemplarDiscardionRequest(

        @NotNull
        Exemplar exemplar,

        @SingleAcceptableEditor(
                valuesSourceBean = "discardNumberSequenceAuthenticatedContextualProvider",
                visibleIfSingleValue = true,
                editorOptions = @EditorOptions(isDisabled = true)
        )
        @FormPropertyLabel("{exemplar.ubytkoveCislo}")
        @NotNull
        String discardNumber,

        @TextEditor
        @FormPropertyLabel("{exemplar.duvodUbytku}")
        @Size(max = 20)
        String reason,

        @SingleAcceptableEditor(valuesSourceBean = "replacementWayLoader")
        @FormPropertyLabel("{exemplar.zpusobNahrazeniUbytku}")
        @NotNull
        ReplacementWay replacementWay,

        @NumberEditor
        @FormPropertyLabel("{exemplar.cenaUbytku}")
        @Min(0)
        @NotNull
        BigDecimal cost,

        @TextEditor
        @FormPropertyLabel("{exemplar.cisloPoradyUbytku}")
        @Size(max = 20)
        String consultationNumber
) {

    /**
     * Doplni prvni z nabizenych ubytkovych cisel, pokud neni vyplneno.
     */
    @RequiredArgsConstructor
    public static class DiscardionRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<ExemplarDiscardionRequest> {

        /**
         * Gives, for the current user and department, the discard numbers on offer as labeled
         * items. The id of each item is the number itself, because that id is copied straight into
         * the request.
         */
        @NonNull private final AuthenticatedContextualProvider<Department, List<LabeledIdentified<String>>> discardNumberSequenceAuthenticatedContextualProvider;

        /**
         * Returns either the same request or a copy, never a mutated original, since records are
         * immutable.
         */
        @Override
        public ExemplarDiscardionRequest modify(ExemplarDiscardionRequest request, Department ctx, UserAuthentication currentAuth) {
            // A number already filled in is kept, so the defaulter never overwrites the user's
            // choice.
            if (request.discardNumber() != null) {
                return request;
            }
            // Asks the provider once per call, for the department and authentication the form is
            // evaluated in.
            List<LabeledIdentified<String>> discardNumbers = discardNumberSequenceAuthenticatedContextualProvider.getOn(currentAuth, ctx);
            // With no numbers offered, the request comes back unchanged and the missing-number
            // violation stands. Otherwise the first offered number is taken, e.g. options ["A/7",
            // "B/3"] set "A/7".
            return discardNumbers.isEmpty() ? request : request.withDiscardNumber(discardNumbers.getFirst().getId());
        }
    }
}
