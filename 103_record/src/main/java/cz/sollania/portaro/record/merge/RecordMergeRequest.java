/*
 * Form-bound merge request: validation requires a target and at least one source, and mergeDetail
 * must be set. Only mergeDetail gets an explicit label and a boolean editor. The annotations name
 * recordMergeRequestDefaulter for handling required-value violations, and @With allows copies with
 * one component changed.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.record.Record;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.jspecify.annotations.Nullable;

@With
@FieldNameConstants
@Form(id = "recordMerge", title = "{commons.SelectEllipsis}")
@FormSubmit(path = "/api/records/merge")
@AfterRequiredValidationViolation(bean = "recordMergeRequestDefaulter")
public record RecordMergeRequest(@NotNull Record target,
                                 @NotEmpty List<Record> sources,
                                 @FormPropertyLabel("{recordMergeRequest.MergeDetail}") @BooleanEditor @NotNull Boolean mergeDetail,
                                 @Nullable Boolean ignoreTargetFondMissingFieldDefinition) {}
