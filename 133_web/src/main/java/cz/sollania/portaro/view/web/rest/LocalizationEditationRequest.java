/*
 * Request record for editing an existing localized message, submitted to /api/localizations. It
 * has the same code, department and seven language fields as the creation request, plus a Boolean
 * confirmed component that lets it act as a ConfirmableRequest. Lombok @With generates a copying
 * withX method for each component.
 */
package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList;
import cz.sollania.portaro.form.editor2.annotation.FieldsWhiteList.Involve;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

@Form(id = "localizationEditation",
      title = "Editovat překlad")
@FormSubmit(path = "/api/localizations")
@FieldsWhiteList(bean = "localizationCreationRequestPropsProvider",
                   resolveOnlyExplicitlyInvolved = true)
@With
public record LocalizationEditationRequest(
        Boolean confirmed,

        @NotBlank
        @Size(min = 1, max = 150)
        String code,

        @NotNull
        Department department,

        @FormPropertyLabel("cs")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String cs,

        @FormPropertyLabel("en")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String en,

        @FormPropertyLabel("de")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String de,

        @FormPropertyLabel("fr")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String fr,

        @FormPropertyLabel("sk")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String sk,

        @FormPropertyLabel("pl")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String pl,

        @FormPropertyLabel("bg")
        @TextEditor(switchToTextareaThreshold = 32)
        @Size(max = 2000)
        @Involve
        String bg) implements ConfirmableRequest<LocalizationEditationRequest>, LocalizationRequest {
}
