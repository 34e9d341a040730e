/*
 * Finds a transfer's last successful batch. It asks the Spring Data repository for the ended,
 * error-free batch with the latest range end and converts that entity to a TransferredBatch; an
 * empty result stays empty.
 */
package cz.sollania.portaro.record.export.batch;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class EntityLoaderDelegatingTransferredBatchTransferLoader implements TransferredBatchLoader {

    @NonNull private final TransferredBatchEntityLoader entityLoader;
    @NonNull private final Converter<TransferredBatchEntity, TransferredBatch> entityToBatchConverter;

    @Override
    public Optional<TransferredBatch> getLastSuccessful(@NonNull UUID transferId) {
        return entityLoader.findFirstByTransferIdAndEndDateIsNotNullAndErrorMessageIsNullOrderByToDateDesc(transferId).map(entityToBatchConverter::convert);
    }
}
