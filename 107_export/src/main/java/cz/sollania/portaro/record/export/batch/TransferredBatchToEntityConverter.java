/*
 * Copies a TransferredBatch field by field into a TransferredBatchEntity, so the batch can be
 * stored by code that works with the entity type.
 */
package cz.sollania.portaro.record.export.batch;

import lombok.AllArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class TransferredBatchToEntityConverter implements Converter<TransferredBatch, TransferredBatchEntity> {

    @Override
    public TransferredBatchEntity convert(TransferredBatch transferredBatch) {
        // The date range is split into its inclusive start and its exclusive end, so the entity
        // keeps these half-open bounds as two separate values.
        return new TransferredBatchEntity(
            transferredBatch.getId(),
            transferredBatch.transferId(),
            transferredBatch.dateRange().inclusiveFromDate(),
            transferredBatch.dateRange().exclusiveToDate(),
            transferredBatch.startDate(),
            transferredBatch.endDate(),
            transferredBatch.errorMessage()
        );
    }
}
