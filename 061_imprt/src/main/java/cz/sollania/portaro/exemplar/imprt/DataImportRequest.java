/*
 * Holds the form input for one import run: the raw file content, the mapper chosen to read it, an
 * optional location and a required department for the exemplars it creates. The annotations
 * describe the form. The choice lists come from the named beans, and the form is submitted to the
 * path served by ImportApiController. @With adds copy-with-one-changed-field methods and
 * @FieldNameConstants adds constants for the field names.
 */
package cz.sollania.portaro.exemplar.imprt;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.RichTextEditor;
import cz.sollania.portaro.location.Location;

import jakarta.validation.constraints.NotNull;

import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Form(id = "importData", title = "Import Data")
@FormSubmit(path = "/api/import")
@With
@FieldNameConstants
public record DataImportRequest(
        @FormPropertyLabel("File content")
        @RichTextEditor
        @NotNull String fileContent,

        @FormPropertyLabel("File type")
        @FormPropertyHint("All supported file types")
        @SingleAcceptableEditor(valuesSourceBean = "importRequestMapperLoader", switchToInlineModeThreshold = 3, visibleIfSingleValue = true)
        @NotNull ImportRequestMapper importer,

        @FormPropertyLabel("Location")
        @FormPropertyHint("Location, which exemplars will be imported to")
        @Nullable
        @SingleAcceptableEditor(valuesSourceBean = "editableLocationsAuthenticatedContextualProvider", switchToInlineModeThreshold = 3, visibleIfSingleValue = true)
        Location location,

        @FormPropertyLabel("{commons.Department}")
        @FormPropertyHint("Department, which exemplars will be imported to")
        @NotNull
        @SingleAcceptableEditor(valuesSourceBean = "departmentLoader")
        Department department

) {
}
