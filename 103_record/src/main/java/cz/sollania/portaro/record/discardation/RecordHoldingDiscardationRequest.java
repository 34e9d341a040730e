/*
 * Form model for confirming a holding discard. The annotations set the form id, a localized title
 * key and the discard API path that receives submissions, and validation requires the single
 * holding field to be non-null.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.holding.RecordHolding;

import jakarta.validation.constraints.NotNull;

import lombok.With;
import lombok.experimental.FieldNameConstants;

@Form(
        id = "recordHoldingDiscardation",
        title = "{commons.ReallyDiscard}"
)
@FormSubmit(path = "/api/record-holdings/discard")
@FieldNameConstants
@With
public record RecordHoldingDiscardationRequest(
        @NotNull
        RecordHolding recordHolding
) {

}
