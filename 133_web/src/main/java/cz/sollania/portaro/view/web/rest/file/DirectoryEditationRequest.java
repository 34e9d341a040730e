/*
 * Form data for editing a directory, posted to EDIT_PATH, which is the directory API root. The
 * controller builds an update command from the directory's id and existing parent, plus the new
 * name, order and access type. The name must be 1 to 40 non-blank characters, the order is
 * required and at least 0, and the access type is required and chosen from values the
 * fileAccessTypeLoader bean provides.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@With
@Form(id = "{commons.Uprava}")
@FormSubmit(path = DirectoryApiController.EDIT_PATH)
public record DirectoryEditationRequest(
        Boolean confirmed,
        @NotNull ParentableDirectory directory,
        @FormPropertyLabel("{commons.nazev}")  @TextEditor @Size(min = 1, max = 40) @NotBlank String name,
        @FormPropertyLabel("{commons.Poradi}") @NumberEditor @NotNull @Min(0) Integer order,
        @FormPropertyLabel("Typ přístupu") @SingleAcceptableEditor(valuesSourceBean = "fileAccessTypeLoader") @NotNull FileAccessType accessType
) implements ConfirmableRequest<DirectoryEditationRequest> {
}
