/*
 * Holds the immutable form data for discarding one exemplar. Its annotations give each property an
 * editor, a label and validation rules, and the submit path is built from the exemplar's id. After
 * a required-field violation, the bean discardionRequestDefaulter is run on the request. The @With
 * methods return changed copies, so a default is applied by replacing the object rather than
 * editing it.
 */
package cz.sollania.portaro.exemplar.discard;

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

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Value;
import lombok.With;

@Form(
        id = "exemplarDiscardion",
        title = "{commons.vyradit}"
)
@FormSubmit(path = "/api/exemplars/#{formObject.exemplar.id}/discard")
@AfterRequiredValidationViolation(bean = "discardionRequestDefaulter")
@Value
@With
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@AllArgsConstructor
public class DiscardionRequest {

    @EqualsAndHashCode.Include
    Long id;

    @NotNull
    Exemplar exemplar;

    /**
     * The value comes from the discardNumberSequenceProvider bean. It is shown even when only one
     * value exists, and it is disabled so the user cannot change it.
     */
    @SingleAcceptableEditor(
            valuesSourceBean = "discardNumberSequenceProvider",
            visibleIfSingleValue = true,
            editorOptions = @EditorOptions(isDisabled = true)
    )
    @FormPropertyLabel("{exemplar.ubytkoveCislo}")
    @NotNull
    String discardNumber;

    @TextEditor
    @FormPropertyLabel("{exemplar.duvodUbytku}")
    @Size(max = 20)
    String reason;

    @SingleAcceptableEditor(valuesSourceBean = "replacementWayLoader")
    @FormPropertyLabel("{exemplar.zpusobNahrazeniUbytku}")
    @NotNull
    ReplacementWay replacementWay;

    @NumberEditor
    @FormPropertyLabel("{exemplar.cenaUbytku}")
    @Min(0)
    @NotNull
    BigDecimal cost;

    @TextEditor
    @FormPropertyLabel("{exemplar.cisloPoradyUbytku}")
    @Size(max = 20)
    String consultationNumber;

}
