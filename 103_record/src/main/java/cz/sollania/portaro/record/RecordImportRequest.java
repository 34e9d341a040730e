/*
 * Request for importing content over an existing record, declared as a form whose id, title and
 * submit path come from the annotations. Validation requires a record and a format, plus content
 * of 1 to 10000 characters that is not blank.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.text.TextEditor;
import cz.sollania.portaro.form.editor2.text.TextValueEditorType;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@Form(id = "recordImport", title = "Import záznamu (přepsání záznamu jiným)")
@FormSubmit(path = "/api/records/import")
@With
public record RecordImportRequest(
        @NotNull Record record,
        @NotNull String format,
        @FormPropertyLabel("xml")
        @TextEditor(type = TextValueEditorType.TEXTAREA)
        @NotBlank @Size(min = 1, max = 10000)
        String content
) {
}
