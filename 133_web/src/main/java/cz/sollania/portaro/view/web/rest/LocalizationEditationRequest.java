package cz.sollania.portaro.view.web.rest;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.formannotation.annotations.form.ConfirmableRequest;
import cz.sollania.portaro.formannotation.annotations.form.Form;
import cz.sollania.portaro.formannotation.annotations.form.FormPropertyLabel;
import cz.sollania.portaro.formannotation.annotations.formfield.EnabledFormFields;
import cz.sollania.portaro.formannotation.annotations.formfield.EnabledFormFields.Involve;
import cz.sollania.portaro.formannotation.annotations.formsubmit.FormSubmit;
import cz.sollania.portaro.formannotation.annotations.valueeditor.text.TextEditor;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import lombok.With;

/**
 * Shares the creation props provider, so the same language fields are offered when editing.
 */
@Form(id = "localizationEditation",
      title = "Editovat překlad")
@FormSubmit(path = "/api/localizations")
@EnabledFormFields(bean = "localizationCreationRequestPropsProvider",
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
