/*
 * Holds the input of the form that edits an existing record export, with the same components,
 * validation rules and editors as the create request. Only the form id recordExportEdit and the
 * submit path /api/record-exports/edit differ from the create request. The same
 * recordExportRequestDefaulter bean runs after a required-field violation. Because the record is
 * immutable, each @With method returns a copy with one component replaced. The type passes itself
 * to ConfirmableRequest, so confirmation logic written against that interface gets this edit type
 * back.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.list.ListEditor;
import cz.sollania.portaro.form.editor2.multipleacceptable.MultipleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.List;
import java.util.UUID;

import lombok.With;

import org.springframework.lang.Nullable;

/**
 * Every component that has an editor also has a label. confirmed and id have neither, but id must
 * still be non-null, because it identifies the export being edited. With emptyAsNull, clearing a
 * multi-select editor gives null instead of an empty list. Each forbidden record id is edited as
 * text and must bind to a UUID. sqlClause is nullable.
 */
@With
@Form(id = "recordExportEdit", title = "Export")
@FormSubmit(path = "/api/record-exports/edit")
@AfterRequiredValidationViolation(bean = "recordExportRequestDefaulter")
public record RecordExportEditRequest(
        @With
        Boolean confirmed,
        @With
        @NotNull
        UUID id,
        @With
        @FormPropertyLabel("{export.request.oaiSetId}")
        @TextEditor
        @NotBlank
        String oaiSetId,
        @With
        @FormPropertyLabel("{export.request.oaiSetName}")
        @TextEditor
        @NotBlank
        String oaiSetName,
        @With
        @FormPropertyLabel("Record Operation Type")
        @MultipleAcceptableEditor(valuesSourceBean = "recordOperationTypeLoader", emptyAsNull = true)
        List<RecordOperationType> recordOperationTypes,
        @With
        @FormPropertyLabel("{commons.Fondy}")
        @MultipleAcceptableEditor(valuesSourceBean = "fondLoader", emptyAsNull = true)
        List<Fond> fonds,
        @With
        @FormPropertyLabel("{commons.Departments}")
        @MultipleAcceptableEditor(valuesSourceBean = "departmentLoader", emptyAsNull = true)
        List<Department> rootDepartments,
        @With
        @FormPropertyLabel("withPerio")
        @BooleanEditor
        Boolean withPerio,
        @With
        @FormPropertyLabel("withNonperio")
        @BooleanEditor
        Boolean withNonperio,
        @With
        @FormPropertyLabel("withNonexemplared")
        @BooleanEditor
        Boolean withNonexemplared,
        @With
        @FormPropertyLabel("forbiddenRecordIds")
        @ListEditor
        List<@TextEditor UUID> forbiddenRecordIds,
        @With
        @Nullable
        @NullableNotBlank
        String sqlClause
) implements ConfirmableRequest<RecordExportEditRequest>, RecordExportRequest {}
