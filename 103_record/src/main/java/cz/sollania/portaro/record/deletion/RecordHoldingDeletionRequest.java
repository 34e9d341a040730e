/*
 * Form object for deleting one record holding, submitted to the record-holdings delete endpoint.
 * Both confirmation flags are nullable Booleans, and AssertTrue rejects only a present false
 * value, since Bean Validation treats null as valid. The exemplar confirmation editor is shown
 * only when the holding's record has exemplars in the holding's department, which the nested
 * modifier decides. When required validation fails, the named defaulter bean is applied to the
 * form object.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.form.editor2.annotation.PotentiallyRequired;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.holding.RecordHolding;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Form(id = "recordHoldingDeletion", title = "{commons.ReallyDelete}")
@FormSubmit(path = "/api/record-holdings/delete")
@AfterRequiredValidationViolation (bean = "recordHoldingDeletionRequestDefaulter")
@RecordHoldingDeletionValid
@FieldNameConstants(asEnum = false)
@With
public record RecordHoldingDeletionRequest (
        @NotNull
        RecordHolding recordHolding,
        @FormPropertyLabel("{recordHoldingDeletion.acceptingExemplarsDeletion}")
        @ValueEditorModifier ("recordHoldingDeletionAcceptingExemplarsDeletionEditorModifier")
        @BooleanEditor
        @RecordHoldingDeletionValid.PotentiallyRequired
        @PotentiallyRequired
        @Nullable
        @AssertTrue
        Boolean acceptingExemplarsDeletion,
        @Nullable
        @AssertTrue
        Boolean acceptingToDeletableExemplarStatusChange
) {
    // Loads the holding's record by id, asks the predicate whether that record has exemplars in
    // the holding's department, and returns an editor whose visibility is that answer.
    @RequiredArgsConstructor
    public static final class RecordHoldingDeletionAcceptingExemplarsDeletionEditorModifier implements BooleanValueEditorModifier<RecordHoldingDeletionRequest> {

        @NonNull
        private final IdAndIdsLoadable<Record, UUID> recordLoader;

        @NonNull
        private final ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;

        @Override
        public BooleanValueEditor modify(BooleanValueEditor editor, RecordHoldingDeletionRequest formObject, Department ctx) {
            Record record = recordLoader.getById(formObject.recordHolding().getRecordId());
            Boolean recordHasExemplars = singleNodeDepartmentedRecordHasExemplarsPredicate.getOn(record, formObject.recordHolding().getDepartment());
            return editor.withVisible(recordHasExemplars);
        }
    }
}
