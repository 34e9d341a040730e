/*
 * Fills in a missing acceptingExemplarsDeletion with true by building a new request through the
 * Lombok wither. A request that already holds true or false is returned unchanged, and
 * acceptingToDeletableExemplarStatusChange is never touched.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class RecordHoldingDeletionRequestDefaulter implements TypedDepartmentedObjectModifier<RecordHoldingDeletionRequest> {

	@Override
	public RecordHoldingDeletionRequest modify(RecordHoldingDeletionRequest formObject, Department ctx) {
		if (formObject.acceptingExemplarsDeletion() == null) {
			formObject =
					formObject.withAcceptingExemplarsDeletion(true);
		}
		return formObject;
	}

}
