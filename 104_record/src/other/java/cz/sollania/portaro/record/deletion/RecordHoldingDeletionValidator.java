/*
 * Validates a holding deletion request as a whole: when the user has not accepted exemplar
 * deletion, it loads the holding's record and fails if that record has exemplars in the holding's
 * department. The error is attached to the acceptingExemplarsDeletion field instead of the whole
 * object.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.ValidationUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"recordLoader", "singleNodeDepartmentedRecordHasExemplarsPredicate"})))
public class RecordHoldingDeletionValidator implements ConstraintValidator<RecordHoldingDeletionValid, RecordHoldingDeletionRequest> {

	@NonNull private final ByIdLoadable<? extends Record, UUID> recordLoader;
	@NonNull private final ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;

	@Override
	public boolean isValid(RecordHoldingDeletionRequest request, ConstraintValidatorContext context) {
		// Suppresses the default class-level violation so that only the field-level message added
		// below is reported.
		context.disableDefaultConstraintViolation();
		// A null request is treated as valid, leaving null handling to other constraints.
		if (request == null) {
			return true;
		}
		// The record is loaded only for null or false. For example, acceptance true returns valid
		// with no lookup, while null with exemplars present in the holding's department fails.
		if (ObjectUtil.isNullOrFalse(request.acceptingExemplarsDeletion())) {
			final var record = recordLoader.getById(request.recordHolding().getRecordId());
			if (singleNodeDepartmentedRecordHasExemplarsPredicate.getOn(
					record,
					request.recordHolding().getDepartment()
			)) {
				ValidationUtils.setFieldFailedValidationToContextWithMessage(
						RecordHoldingDeletionRequest.Fields.acceptingExemplarsDeletion,
						context,
						"This field is required"
				);
				return false;
			}
		}
		return true;
	}

}
