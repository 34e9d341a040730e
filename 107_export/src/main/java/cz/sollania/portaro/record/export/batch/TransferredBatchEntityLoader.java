/*
 * Spring Data derives the query from the method name: it takes the transfer's batches that have an
 * end date and no error, sorts them by toDate descending and returns the first.
 */
package cz.sollania.portaro.record.export.batch;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.repository.Repository;

public interface TransferredBatchEntityLoader extends Repository<TransferredBatchEntity, UUID> {

    Optional<TransferredBatchEntity> findFirstByTransferIdAndEndDateIsNotNullAndErrorMessageIsNullOrderByToDateDesc(UUID transferId);
}
