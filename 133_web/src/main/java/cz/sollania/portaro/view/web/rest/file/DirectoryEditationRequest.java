package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.formannotation.annotations.form.ConfirmableRequest;
import cz.sollania.portaro.formannotation.annotations.form.Form;
import cz.sollania.portaro.formannotation.annotations.form.FormPropertyLabel;
import cz.sollania.portaro.formannotation.annotations.formsubmit.FormSubmit;
import cz.sollania.portaro.formannotation.annotations.valueeditor.number.NumberEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.TextEditor;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

/**
 * Confirmed is not validated because it only carries the confirmation state for
 * ConfirmableRequest. Order must be 0 or more, and access types are offered from the
 * "fileAccessTypeLoader" bean.
 */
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
