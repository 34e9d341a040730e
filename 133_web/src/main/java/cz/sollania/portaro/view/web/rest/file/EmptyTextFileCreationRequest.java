/*
 * Form data for creating an empty text file, posted to /api/files/create. The directory may be
 * null. The name must be 1 to 100 non-blank characters and is checked by SuffixPattern against the
 * listed suffixes, such as txt, html or xml.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.commons.validation.suffixpattern.SuffixPattern;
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
@FormSubmit(path = "/api/files/create")
public record EmptyTextFileCreationRequest(
        @Nullable Directory directory,
        @FormPropertyLabel("{commons.nazev}")  @TextEditor @Size(min = 1, max = 100) @NotBlank @SuffixPattern(suffixes = {"css", "html", "htm", "txt", "vm", "vtl", "xml", "js"}) String name
) {
}
