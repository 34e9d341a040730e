/*
 * Form payload for deleting a record's holdings under a department subtree. It carries only the
 * record, and @With gives copies that hold another record.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotNull;

import lombok.With;

@Form(id = "holdingSubtreeDeletion")
@FormSubmit(path = "/api/records/delete-subtree-holdings")
@With
public record RecordHoldingsSubtreeDeletionRequest(
        @NotNull Record record
) {}
