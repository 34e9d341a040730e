package cz.sollania.portaro.record.export.batch;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;

import java.time.Duration;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A new, not yet started batch: from the end of the last successful batch (or, when there is none,
 * the maximal duration back from now), at most the maximal duration long and never past now.
 */
@RequiredArgsConstructor
public class NextBatchSupplier implements Supplier<TransferredBatch> {

    @NonNull private final Supplier<Optional<TransferredBatch>> lastSuccessfulBatchSupplier;
    @NonNull private final Supplier<@NonNull UUID> transferIdProvider;
    @NonNull private final Duration maxBatchDuration;

    @Override
    public TransferredBatch get() {
        Instant now = Instant.now();
        Instant from = lastSuccessfulBatchSupplier.get()
                .map(batch -> batch.dateRange().exclusiveToDate())
                .orElse(now.minus(maxBatchDuration));
        Instant maxTo = from.plus(maxBatchDuration);
        Instant to = maxTo.isBefore(now) ? maxTo : now;
        return new TransferredBatch(UUID.randomUUID(), transferIdProvider.get(), new NotEmptyBoundedDatetimeRange(from, to), null, null, null);
    }
}
