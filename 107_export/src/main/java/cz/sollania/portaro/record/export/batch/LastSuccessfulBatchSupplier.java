package cz.sollania.portaro.record.export.batch;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The last batch of the transfer that ended without an error, if there is one.
 */
@RequiredArgsConstructor
public class LastSuccessfulBatchSupplier implements Supplier<Optional<TransferredBatch>> {

    @NonNull private final Supplier<@NonNull UUID> transferIdProvider;
    @NonNull private final TransferredBatchLoader transferredBatchLoader;

    @Override
    public Optional<TransferredBatch> get() {
        return transferredBatchLoader.getLastSuccessful(transferIdProvider.get());
    }
}
