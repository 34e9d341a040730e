/*
 * Maps a stored batch row to the TransferredBatch record field by field. fromDate and toDate are
 * joined into one NotEmptyBoundedDatetimeRange, and start, end and error are copied as stored.
 */
package cz.sollania.portaro.record.export.batch;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class EntityToTransferredBatchConverter implements Converter<TransferredBatchEntity, TransferredBatch> {

    @Override
    public TransferredBatch convert(@NonNull TransferredBatchEntity entity) {
        return new TransferredBatch(
                entity.getId(),
                entity.getTransferId(),
                new NotEmptyBoundedDatetimeRange(entity.getFromDate(), entity.getToDate()),
                entity.getStartDate(),
                entity.getEndDate(),
                entity.getErrorMessage()
        );
    }
}
