/*
 * Checks a record's fields against the field settings of its fond and collects every failure into
 * a Result instead of stopping at the first one. validate loads the fond's topfield types and then
 * runs the entry-field check and the required-field check in that order, so entry-field failures
 * come first in the list. The required check descends from each present required topfield into its
 * subfield types, using the found field as the container to search.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.FieldsNotResolvableException;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldFinders;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordValidator {

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    /**
     * Both checks append to one shared list, and an empty list at the end makes Result.isOk return
     * true.
     */
    public Result validate(@NonNull Fond fond, @NonNull FieldContainer recordDetail) {
        List<EditableFieldType<?>> definedTopfields = this.fieldTypesByFondLoader.getTopfieldTypesByFond(fond);

        List<FailedValidation> result = new ArrayList<>();
        addMissingEntryFieldCheckResult(result, fond, recordDetail);
        addNonEmptyCheckResult(result, definedTopfields, recordDetail);
        
        return new Result(result);
    }

    private void addMissingEntryFieldCheckResult(@NonNull List<FailedValidation> failedValidations, @NonNull Fond fond, @NonNull FieldContainer recordDetail) {
        FieldTypeId entrySubfieldTypeId = this.recordEntryFieldTypeIdResolver.getEntryNativeSubfield(fond);
        // The entry subfield is searched by deep type id, so it is found wherever it sits under
        // the record's fields, not only at top level; only the first match is checked.
        Optional<Field<?>> requiredEntryField = FieldFinders.byDeepTypeId(entrySubfieldTypeId).findFirstIn(recordDetail);
        // A field that exists but is empty fails the same way as one that is absent.
        if (requiredEntryField.isEmpty() ||
                requiredEntryField.get().isEmpty()) {

            failedValidations.add(new FailedValidation(Reason.MISSING_ENTRY_FIELD, entrySubfieldTypeId));
        }
    }

    private void addNonEmptyCheckResult(@NonNull List<FailedValidation> failedValidations,
                                        @NonNull List<EditableFieldType<?>> definedTopfields,
                                        @NonNull FieldContainer recordDetail) {
        for (EditableFieldType<?> editableTopfield : definedTopfields) {
            // Optional fields are skipped together with their subfields, so a required subfield
            // under an optional topfield is never checked.
            if (!editableTopfield.isRequired()) continue;

            // Only the first field of this type is inspected; repeated occurrences after it are
            // not validated.
            Optional<Field<?>> maybeField = recordDetail.getFirstFieldByTypeId(editableTopfield.getFieldTypeId());
            if (maybeField.isEmpty() ||
                    maybeField.get().isEmpty()) {

                // The continue below skips the subfield check, so a missing topfield yields one
                // failure rather than one per required subfield.
                failedValidations.add(new FailedValidation(Reason.MISSING_REQUIRED_FIELD, editableTopfield.getFieldTypeId()));
                continue;
            }

            // control subfields
            addNonEmptyCheckResult(failedValidations, editableTopfield.getSubfieldTypes(), maybeField.get());
        }
    }

    @RequiredArgsConstructor
    public static class Result {

        @NonNull
        private final List<FailedValidation> failedValidations;

        public boolean isOk() {
            return failedValidations.isEmpty();
        }

        public void forEachFailure(Consumer<FailedValidation> failureConsumer) {
            failedValidations.forEach(failureConsumer);
        }
    }

    public enum Reason {
        MISSING_ENTRY_FIELD,
        MISSING_REQUIRED_FIELD
    }

    /**
     * Pairs the kind of failure with the type id that failed, for example the fond's entry
     * subfield id for MISSING_ENTRY_FIELD.
     */
    public record FailedValidation(

            @NonNull Reason reason,

            @NonNull FieldTypeId offendingField
    ) {}

    public static class FieldInvalidException extends FieldsNotResolvableException {

        public FieldInvalidException(String message, Text invalidFieldsMessage) {
            super(message, invalidFieldsMessage);
        }
    }
}
