/*
 * Form-bound request for the record merge endpoint: a required target, a non-empty list of sources
 * and a required mergeDetail flag edited as a boolean. @With yields copies with one component
 * changed, and a named bean is invoked after required-field violations.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.With;

@FormSubmit(path = "/api/records/merge")
@AfterRequiredValidationViolation(bean = "recordMergeRequestDefaulter")
@With
@Form(id = "recordMerge", title = "{commons.SelectEllipsis}")
public record RecordMergeRequest(
        @NotNull Record target,
      
        @NotEmpty List<Record> sources,
        
        @NotNull
        @FormPropertyLabel("{recordMergeRequest.MergeDetail}")
        @BooleanEditor Boolean mergeDetail
) {

}
