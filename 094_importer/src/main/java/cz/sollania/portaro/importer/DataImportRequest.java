/*
 * Form-backed request that carries the raw text to import and the mapper chosen to parse it. The
 * form's submit path points at the import endpoint, and Lombok makes the object immutable, with
 * wither methods that return changed copies.
 */
package cz.sollania.portaro.importer;

import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.RichTextEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyHint;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;

import jakarta.validation.constraints.NotNull;

import lombok.Value;
import lombok.With;
import lombok.experimental.FieldNameConstants;

@Form(id = "importData", title = "Import Data")
@Value
@With
@FieldNameConstants
@FormSubmit(path = "/api/import")
public class DataImportRequest {

    @FormPropertyLabel("File content")
    @RichTextEditor
    @NotNull
    String fileContent;

    /**
     * The choices come from the importRequestMapper values source. The editor switches to inline
     * mode at three choices and stays visible even when only one mapper is offered.
     */
    @FormPropertyLabel("File type")
    @FormPropertyHint("All supported file types")
    @SingleAcceptableEditor(valuesSourceBean = "importRequestMapper", switchToInlineModeThreshold = 3, visibleIfSingleValue = true)
    @NotNull
    ImportRequestMapper importer;

}
