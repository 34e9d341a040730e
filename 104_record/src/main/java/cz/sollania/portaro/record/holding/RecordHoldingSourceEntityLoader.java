/*
 * Spring Data repository for holding source rows; the derived finder returns every row whose
 * record_holding_id equals the argument.
 */
package cz.sollania.portaro.record.holding;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.data.repository.CrudRepository;

public interface RecordHoldingSourceEntityLoader extends CrudRepository<RecordHoldingSourceEntity, UUID> {

    List<RecordHoldingSourceEntity> findAllByRecordHoldingId(@NonNull UUID recordHoldingId);

}
