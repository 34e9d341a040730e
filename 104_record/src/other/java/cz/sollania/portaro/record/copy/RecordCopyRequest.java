/*
 * Form object for copying a source record into a chosen target fond, posted to /api/records/copy.
 * The nested resolver supplies the fonds that the single choice editor offers. Lombok @With adds
 * copy methods that replace one component.
 */
package cz.sollania.portaro.record.copy;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondResolver;
import cz.sollania.portaro.record.sec.CurrentAuthEditableFondsLoader;
import cz.sollania.portaro.security.AccessDeniedException;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;

@Form(id = "recordCopy", title = "{commons.SelectEllipsis}")
@FormSubmit(path = "/api/records/copy")
@With
public record RecordCopyRequest(
        @NotNull Record source,
        @FormPropertyLabel("Cílový fond")
        @SingleAcceptableEditor(valuesSourceBean = "recordCopyRequestAllowedFondsResolver", visibleIfSingleValue = true)
        @NotNull
        Fond targetFond) {

    /**
     * Offers only the fonds that the current user may edit in the context department and that are
     * of the same kind as the source record's type.
     */
    @RequiredArgsConstructor
    public static class RecordCopyRequestAllowedFondsResolver implements AcceptableValuesResolver<RecordCopyRequest, Fond> {

        @NonNull
        private final AuthenticationHolder authenticationHolder;
        @NonNull
        private final CurrentAuthEditableFondsLoader currentAuthEditableFondsLoader;

        @Override
        public List<Fond> resolveAcceptableValues(RecordCopyRequest formObject, Department ctx) {
            // The current authentication comes from the holder at call time, so the list depends
            // on who is viewing the form.
            UserAuthentication currentAuth = authenticationHolder.getCurrentAuth();
            String sourceRecordKind = formObject.source().getType();
            List<Fond> fonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx)
                    .stream()
                    .filter(fond -> FondResolver.isOfKind(fond, sourceRecordKind))
                    .toList();
            // An empty result raises AccessDeniedException naming the source kind, so the editor
            // is never given an empty list.
            if (fonds.isEmpty()) {
                throw new AccessDeniedException(Texts.ofNative("User has not any editable fonds of %s type".formatted(sourceRecordKind)));
            }
            return fonds;
        }
    }
}
