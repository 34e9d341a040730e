/*
 * Form-backed body for the POST /api/files edit endpoint, holding the file being edited, its
 * directory and its editable values, each with validation limits and editor hints. The nested
 * defaulter fills fields left null in the request from the file's current values. The record is
 * immutable, so the Lombok With methods are how both the form machinery and the defaulter build
 * changed copies.
 */
package cz.sollania.portaro.view.web.rest.file;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.directory.Directory;
import cz.sollania.portaro.file.filecategory.FileCategory;
import cz.sollania.portaro.form.formobject.ConfirmableRequest;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.number.NumberEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.editor2.text.TextEditor;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.NoArgsConstructor;
import lombok.With;

/**
 * The form annotations tie this record to the /api/files submit path and name
 * fileEditationRequestDefaulter as the bean used after required-field validation fails.
 */
@Form(id = "{commons.Uprava}")
@FormSubmit(path = "/api/files")
@AfterRequiredValidationViolation(bean = "fileEditationRequestDefaulter")
@With
public record FileEditationRequest(
        Boolean confirmed,
        @Schema(implementation = String.class, example = "42069")
        @NotNull IdentifiedFile id,
        @NotNull Directory directory,
        @FormPropertyLabel("{commons.nazev}")
        @TextEditor
        @jakarta.validation.constraints.Size(min = 1, max = 100) @NotBlank String name,
        @FormPropertyLabel("Název souboru")
        @TextEditor
        @jakarta.validation.constraints.Size(min = 1, max = 100) @NotBlank String filename,
        @FormPropertyLabel("{commons.Poradi}")
        @NumberEditor
        @NotNull @Min(0) Integer order,
        @FormPropertyLabel("Kategorie")
        @SingleAcceptableEditor(valuesSourceBean = "fileCategoryLoader")
        @NotNull FileCategory category,
        @Nullable @FormPropertyLabel("Typ přístupu")
        @SingleAcceptableEditor(valuesSourceBean = "fileAccessTypeLoader")
        FileAccessType accessType
) implements ConfirmableRequest<FileEditationRequest> {

    /** Fills missing request values from the edited file. */
    @NoArgsConstructor
    public static class FileEditationRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<FileEditationRequest> {

        /**
         * Each of the five nullable fields is checked on its own and, when null, replaced through
         * its With copy by the file's current value; values that were sent are kept. Example: name
         * null and order 3 gives the file's name and order 3. Confirmed and directory are never
         * filled. An access type can still be null if the file's is null.
         */
        @Override
        public FileEditationRequest modify(FileEditationRequest request, Department ctx, UserAuthentication currentAuth) {
            IdentifiedFile file = request.id();
            if (request.name() == null) {
                request = request.withName(file.getName());
            }
            if (request.filename() == null) {
                request = request.withFilename(file.getFilename());
            }
            if (request.order() == null) {
                request = request.withOrder(file.getOrder());
            }
            if (request.category() == null) {
                request = request.withCategory(file.getCategory());
            }
            if (request.accessType() == null) {
                request = request.withAccessType(file.getAccessType());
            }
            return request;
        }
    }

}
