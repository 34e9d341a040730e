/*
 * Form-backed request to copy a record, posted to the copy endpoint and turned into a
 * RecordCopyCommand by toCommand. The class-level annotations name beans for the form framework,
 * and the nested classes hold the matching logic. The fonds resolver lists the target fonds the
 * user may choose. The pre-validation modifier fills publishCopiedRecord before the required-field
 * checks run. The defaulter fills copyMetadata and copyFiles after those checks report a
 * violation. The record is immutable, so every modifier returns a new instance built with the
 * Lombok withers.
 */
package cz.sollania.portaro.record.copy;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.validation.BeforeRequiredValidation;
import cz.sollania.portaro.form.validation.RequiredFieldsValidation;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.singleacceptable.SingleAcceptableEditor;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondTypeResolver;
import cz.sollania.portaro.record.sec.CurrentAuthFondsLoader;
import cz.sollania.portaro.security.AccessDeniedException;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.With;

/**
 * @param source              copied record
 * @param targetFond          fond to which copied record will be saved
 */
@Form(id = "recordCopy", title = "{commons.SelectEllipsis}")
@FormSubmit(path = "/api/records/copy")
@With
@BeforeRequiredValidation(bean = "recordCopyRequestPreValidationModifier")
@AfterRequiredValidationViolation(bean = "recordCopyRequestDefaulter")
public record RecordCopyRequest(

        @NotNull(groups = RequiredFieldsValidation.class)
        Record source,

        @FormPropertyLabel("Cílový fond")
        @SingleAcceptableEditor(
                valuesSourceBean = "recordCopyRequestAllowedFondsResolver",
                visibleIfSingleValue = true
        )
        @NotNull(groups = RequiredFieldsValidation.class)
        Fond targetFond,

        @FormPropertyLabel("{recordCopyRequest.copyMetadata}")
        @BooleanEditor
        @NotNull(groups = RequiredFieldsValidation.class)
        Boolean copyMetadata,

        @FormPropertyLabel("{recordCopyRequest.copyFiles}")
        @BooleanEditor
        @NotNull(groups = RequiredFieldsValidation.class)
        Boolean copyFiles,

        @NotNull(groups = RequiredFieldsValidation.class)
        Boolean publishCopiedRecord) {

    /**
     * The three Boolean components are unboxed into the command's primitive booleans, so a flag
     * that is still null makes this call throw a NullPointerException; call it only after the
     * modifiers and validation have filled the flags.
     */
    public RecordCopyCommand toCommand(@NonNull Department ctx,
                                       @NonNull UserAuthentication currentAuth) {
        return new RecordCopyCommand(source, targetFond, copyMetadata, copyFiles, publishCopiedRecord, ctx, currentAuth);
    }

    /**
     * Supplies the choices for targetFond: the fonds the loader returns for the current user and
     * department, narrowed to the subkind of the source record.
     */
    @AllArgsConstructor
    public static class RecordCopyRequestAllowedFondsResolver
            implements AuthenticatedAcceptableValuesResolver<RecordCopyRequest, Fond> {

        @NonNull
        private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;

        @Override
        public List<Fond> resolveAcceptableValues(RecordCopyRequest formObject,
                                                  Department ctx,
                                                  UserAuthentication currentAuth) {

            // The source record's type is used as the subkind key. For example, a document source
            // yields only document fonds, so a copy stays within the same kind of record.
            String sourceRecordSubkind = formObject.source().getType();
            List<Fond> fonds = currentAuthEditableFondsLoader.getAllByAuth(currentAuth, ctx)
                    .stream()
                    .filter(fond -> FondTypeResolver.isOfSubkind(fond, sourceRecordSubkind))
                    .toList();
            // An empty result throws AccessDeniedException instead of returning an empty list, so
            // the form is never offered without a valid target. A user who can edit only fonds of
            // other subkinds gets a message naming the source type.
            if (fonds.isEmpty()) {
                throw new AccessDeniedException(Texts.ofNative("User has not any editable fonds of %s type".formatted(sourceRecordSubkind)));
            }
            return fonds;
        }
    }

    /**
     * Runs before required-field validation. An absent publishCopiedRecord becomes true, so a
     * client that omits it gets a published copy and never a violation for that field.
     */
    public static class RecordCopyRequestPreValidationModifier implements TypedAuthenticatedContextualObjectModifier<RecordCopyRequest> {

        @Override
        public RecordCopyRequest modify(RecordCopyRequest request, Department ctx, UserAuthentication currentAuth) {
            if (request.publishCopiedRecord == null) {
                // The wither returns a new record, so the parameter is reassigned and the updated
                // copy is what gets returned.
                request = request.withPublishCopiedRecord(true);
            }
            return request;
        }
    }

    /**
     * Applied after required-field validation reports a violation. copyMetadata and copyFiles are
     * set to true only when they are null; a value the client sent, including false, is kept.
     */
    public static class RecordCopyRequestDefaulter implements TypedAuthenticatedContextualObjectModifier<RecordCopyRequest> {

        @Override
        public RecordCopyRequest modify(RecordCopyRequest request, Department ctx, UserAuthentication currentAuth) {
            if (request.copyMetadata == null) {
                request = request.withCopyMetadata(true);
            }
            if (request.copyFiles == null) {
                request = request.withCopyFiles(true);
            }
            return request;
        }
    }
}
