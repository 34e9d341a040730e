package cz.sollania.portaro.record.export.batch;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Identified;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * One batch of a transfer (transferId) over a date range, with the time it ran and its error, if
 * it failed.
 */
public record TransferredBatch(
        @NonNull UUID id,
        @NonNull UUID transferId,
        @NonNull NotEmptyBoundedDatetimeRange dateRange,
        @Nullable Instant startDate,
        @Nullable Instant endDate,
        @Nullable String errorMessage
) implements Identified<UUID> {

    @Override
    public UUID getId() {
        return id;
    }
}
