/*
 * Defines the form and request body for sending a seeking to Ziskej, posted to the
 * create-ziskej-link endpoint with the seeking and the chosen CPK document. Both fields are
 * required in the RequiredFieldsValidation group. When that validation fails, the named defaulter
 * bean runs and may fill in the document from the seeking, so a user who picked only the seeking
 * gets the form back with its document preselected.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorAlias;
import cz.sollania.portaro.form.editor2.ValueEditorAliasType;
import cz.sollania.portaro.form.editor2.searchoredit.SearchOrEditEditor;
import cz.sollania.portaro.form.editor2.searchoredit.StaticSearchParameters;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordViewFunctions;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.With;

@Form(id = "seekingZiskejLinkCreation", title = "Odeslat do Získej")
@FormSubmit(path = "/api/ziskej/create-ziskej-link")
@AfterRequiredValidationViolation(bean = "seekingZiskejLinkCreationRequestDefaulter")
@With // Used to set default document from seeking
public record SeekingZiskejLinkCreationRequest(

        @Schema(implementation = String.class, example = "5435") @NotNull(groups = RequiredFieldsValidation.class)
        Seeking id,

        @Schema(implementation = UUID.class, description = "Requested record id. **Record must have CPK id field filled (field 4001.a)**",
                example = "bbc957aa-8a27-4b05-91f6-ce20634b458b") @NotNull(groups = RequiredFieldsValidation.class)
        @FormPropertyLabel("Dokument z CPK")
        @SearchOrEditEditor(staticSearchParameters = @StaticSearchParameters(kind = "record", subkind = "document", type = "search-selection", datasourceGroup = "external-cpk-"))
        @ValueEditorAlias(ValueEditorAliasType.RECORD_SEARCH)
        Record document

) {

    /**
     * Runs with the current department and authentication but uses neither; it only reads and may
     * copy the request.
     */
    public static class SeekingZiskejLinkCreationRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<SeekingZiskejLinkCreationRequest> {
        @Override
        public SeekingZiskejLinkCreationRequest modify(SeekingZiskejLinkCreationRequest request, Department ctx, UserAuthentication currentAuth) {
            // A document the user picked explicitly is never replaced; without a seeking there is
            // no document to take, and the form goes back as it is.
            if (request.document() == null && request.id() != null) {
                // The candidate is the document of the seeking's desired exemplar, the same record
                // the link creator treats as the seeking's own document.
                Record document = request.id().getDesiredExemplar().document();
                // Only a record with a primary CPK id is offered, because ticket creation throws
                // an IllegalArgumentException for a document without one.
                if (RecordViewFunctions.primaryCpkId(document.getDetail()).isPresent()) {
                    // withDocument returns a new record, and the reassigned local variable is what
                    // gets returned.
                    request = request.withDocument(document);
                }
            }
            return request;
        }

    }

}
