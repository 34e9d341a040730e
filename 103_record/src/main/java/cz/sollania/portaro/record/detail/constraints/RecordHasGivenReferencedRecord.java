/*
 * Restricts a field to reference one of a set of records computed for each source record. Its
 * resolve asks the reference resolver for the acceptable records and, unless empty results are
 * allowed, fails when that set is empty. It then returns either an origin or a target reference
 * restriction on the given field type.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Set;

import lombok.NonNull;

import org.springframework.util.Assert;

public record RecordHasGivenReferencedRecord(
		@NonNull FieldTypeId fieldTypeIdWhereReferencedRecordShouldBe,
		@NonNull ConstraintRecordResolver referenceRecordResolver,
		boolean allowEmpty,
		boolean isOriginRef
) implements RecordConstraintResolver {

	@Override
	public HavingAnyOfRecordReferences resolve(@NonNull RecordIdFondPair sourceRecord, Department ctx, ConstraintsResolvingHelper resolvingHelper) {
		Set<RecordIdFondPair> acceptableReferencedRecords = referenceRecordResolver.resolve(sourceRecord, ctx, resolvingHelper);
		// When empty results are not allowed, an empty set makes Spring's Assert throw
		// IllegalArgumentException with a message naming the source record, the direction and the
		// resolver.
		if (!allowEmpty) {
			assertNotEmpty(sourceRecord, acceptableReferencedRecords);
		}
		// The isOriginRef flag decides whether the acceptable records are matched as origins or as
		// targets of the field.
		if (isOriginRef) {
			return new HavingAnyOfRecordOrigin(fieldTypeIdWhereReferencedRecordShouldBe, acceptableReferencedRecords);
		} else {
			return new HavingAnyOfRecordTarget(fieldTypeIdWhereReferencedRecordShouldBe, acceptableReferencedRecords);
		}
	}

	private void assertNotEmpty(
			@NonNull RecordIdFondPair sourceRecord,
			Set<RecordIdFondPair> acceptableReferencedRecords
	) {
		Assert.notEmpty(acceptableReferencedRecords, () -> "Record " + sourceRecord +
				" does not have " + (isOriginRef ? "origin" : "target") + " record of " + referenceRecordResolver);
	}

	@NonNull
	@Override
	public String toString() {
		return "record:" + fieldTypeIdWhereReferencedRecordShouldBe + ":" + (isOriginRef ? "origin" : "target") +
				" must be " + referenceRecordResolver + (allowEmpty ? " (empty allowed)" : " (non-empty required)");
	}
}
