package cz.sollania.portaro.record.export.batch;

import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Transfers through the delegate only while the enabled provider says so; otherwise does nothing.
 */
@Slf4j
@RequiredArgsConstructor
public class ConditionallyEnabledBatchTransferer implements BatchTransferer {

    @NonNull private final Supplier<@NonNull Boolean> enabledProvider;
    @NonNull private final BatchTransferer delegate;

    @Override
    public void transferSingleBatch() {
        if (!enabledProvider.get()) {
            log.debug("Batch transfer {} is disabled", delegate);
            return;
        }
        delegate.transferSingleBatch();
    }
}
