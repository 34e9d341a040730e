/*
 * Flattens a RecordDemand domain object into a RecordDemandEntity, replacing each referenced
 * object by its id.
 */
package cz.sollania.portaro.acquisition;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import org.springframework.core.convert.converter.Converter;

public class RecordDemandToEntityConverter implements Converter<RecordDemand, RecordDemandEntity> {

	@Override
	public RecordDemandEntity convert(RecordDemand rr) {
		// Optional references (volume, order item, approval and deletion events) become null
		// columns when empty; record, department and creator are dereferenced directly, so a null
		// one throws.
		return new RecordDemandEntity(
				rr.getId(),
				rr.getRecord().getId(),
				rr.getVolume().map(Identified::getId).orElse(null),
				rr.getDepartment().getId(),
				rr.getOrderItem().map(Identified::getId).orElse(null),
				rr.getCreator().getId(),
				rr.getCreateDate(),
				rr.getCreationEventId(),
				rr.getApprovementEventId().orElse(null),
				rr.getDeletionEventId().orElse(null)
		);
	}
}
