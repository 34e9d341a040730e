/*
 * Form data for creating a directory, posted to the controller's NEW_PATH. A null parent makes the
 * controller create a top-level directory, and the name must be 1 to 40 characters and not blank.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.With;

import org.springframework.lang.Nullable;

@With
@Form(id = "{commons.Uprava}")
@FormSubmit(path = DirectoryApiController.NEW_PATH)
public record DirectoryCreationRequest(@Nullable Directory parentDirectory, @FormPropertyLabel("{commons.nazev}")  @TextEditor @Size(min = 1, max = 40) @NotBlank String name) {
}
