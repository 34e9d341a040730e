package cz.sollania.portaro.record;

import cz.sollania.portaro.formannotation.annotations.form.Form;
import cz.sollania.portaro.formannotation.annotations.form.FormPropertyLabel;
import cz.sollania.portaro.formannotation.annotations.formsubmit.FormSubmit;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.TextEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.TextValueEditorType;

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
