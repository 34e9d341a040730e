/*
 * Form object for confirming a holding deletion, submitted to the record-holdings delete endpoint.
 * Three parts cooperate around acceptingExemplarsDeletion: the nested editor modifier shows its
 * checkbox only when the holding's record has exemplars in the holding's department, the defaulter
 * fills a missing value with true, and the class-level validator rejects a null or false value
 * when such exemplars exist. Both Boolean fields carry @AssertTrue, which in Bean Validation
 * passes null, so each may be null or true but false fails.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.editor2.annotation.PotentiallyRequired;
import cz.sollania.portaro.form.editor2.annotation.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.bool.BooleanEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditor;
import cz.sollania.portaro.form.editor2.bool.BooleanValueEditorModifier;
import cz.sollania.portaro.form.form.Form;
import cz.sollania.portaro.form.property.FormPropertyLabel;
import cz.sollania.portaro.form.submit.FormSubmit;
import cz.sollania.portaro.form.validation.AfterRequiredValidationViolation;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.holding.RecordHolding;

import jakarta.validation.constraints.AssertTrue;
import jakarta.validation.constraints.NotNull;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;
import lombok.experimental.FieldNameConstants;

import org.springframework.lang.Nullable;

@Form(id = "recordHoldingDeletion", title = "{commons.ReallyDelete}")
@FormSubmit(path = "/api/record-holdings/delete")
@With
@FieldNameConstants
@RecordHoldingDeletionValid
@AfterRequiredValidationViolation(bean = "recordHoldingDeletionRequestDefaulter")
public record RecordHoldingDeletionRequest(
		@NotNull RecordHolding recordHolding,
		@FormPropertyLabel("{recordHoldingDeletion.acceptingExemplarsDeletion}")
		@ValueEditorModifier("recordHoldingDeletionAcceptingExemplarsDeletionEditorModifier")
		@PotentiallyRequired
		@Nullable
		@BooleanEditor
		@AssertTrue
		Boolean acceptingExemplarsDeletion,
		@Nullable
		@AssertTrue
		Boolean acceptingToDeletableExemplarStatusChange
) {
	
	/**
	 * Decides whether the acceptingExemplarsDeletion editor is shown, using the same record loader
	 * and exemplar predicate as the validator so the form and validation agree.
	 */
	public static final class RecordHoldingDeletionAcceptingExemplarsDeletionEditorModifier implements BooleanValueEditorModifier<RecordHoldingDeletionRequest> {

		@NonNull private final IdAndIdsLoadable<? extends Record, UUID> recordLoader;
		@NonNull private final ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;

		@Override
		public BooleanValueEditor modify(
				BooleanValueEditor editor, 
				RecordHoldingDeletionRequest formObject, 
				Department ctx
		) {
			// The holding stores only the record id, so the full record is loaded before the
			// predicate can be asked.
			final var record = recordLoader.getById(formObject.recordHolding().getRecordId());
			// The predicate's context is the holding's own department, not the ctx passed to
			// modify, so visibility depends only on the holding.
			final Boolean recordHasExemplars = singleNodeDepartmentedRecordHasExemplarsPredicate.getOn(record, formObject.recordHolding().getDepartment());
			return editor
					.withVisible(recordHasExemplars);
		}

		/**
		 * The names let a container bind constructor arguments by parameter name.
		 */
		@ConstructorProperties({"recordLoader", "singleNodeDepartmentedRecordHasExemplarsPredicate"})
		public RecordHoldingDeletionAcceptingExemplarsDeletionEditorModifier(
				@NonNull IdAndIdsLoadable<? extends Record, UUID> recordLoader,
				@NonNull ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate
		) {
			this.recordLoader = recordLoader;
			this.singleNodeDepartmentedRecordHasExemplarsPredicate = singleNodeDepartmentedRecordHasExemplarsPredicate;
		}

	}

}
