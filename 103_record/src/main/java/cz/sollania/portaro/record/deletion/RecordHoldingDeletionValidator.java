/*
 * Bean Validation check for a holding deletion request. When the caller has not explicitly
 * accepted deleting exemplars, it loads the holding's record and asks the injected predicate
 * whether that record has exemplars in the holding's department. If it does, it reports a
 * violation on the acceptingExemplarsDeletion field and rejects the request.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.commons.util.ObjectUtil.isNullOrFalse;
import static cz.sollania.portaro.commons.validation.ValidationUtils.setFieldFailedValidationToContextWithMessage;

@RequiredArgsConstructor
public class RecordHoldingDeletionValidator implements ConstraintValidator<RecordHoldingDeletionValid, RecordHoldingDeletionRequest> {

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull
    private final ContextualFunction<Record, Department, Boolean> singleNodeDepartmentedRecordHasExemplarsPredicate;

    @Override
    public boolean isValid(RecordHoldingDeletionRequest request, ConstraintValidatorContext context) {
        // The default violation is disabled so that only the field-specific message added below is
        // reported.
        context.disableDefaultConstraintViolation();
        // A null request passes, leaving null checks to other constraints.
        if (request == null) {
            return true;
        }

        // Null counts as not accepted, so the record lookup runs both for false and for a missing
        // answer.
        if (isNullOrFalse(request.acceptingExemplarsDeletion())) {
            var record = recordLoader.getById(request.recordHolding().getRecordId());
            var holdingsDepartment = request.recordHolding().getDepartment();
            if (singleNodeDepartmentedRecordHasExemplarsPredicate.getOn(record, holdingsDepartment)) {
                setFieldFailedValidationToContextWithMessage("acceptingExemplarsDeletion", context, "This field is required");
                return false;
            }
        }

        return true;
    }
}
