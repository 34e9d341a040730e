package cz.sollania.portaro.record.export.batch;

import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

public interface TransferredBatchLoader {

    /**
     * The batch of the transfer that ended last without an error.
     */
    Optional<TransferredBatch> getLastSuccessful(@NonNull UUID transferId);
}
