package cz.sollania.portaro.exemplar.volume;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Whole new state of an existing volume.
 */
public record VolumeEditationCommand(
        @NonNull Integer id,
        @NonNull UUID recordId,
        @Nullable String volumeNumber,
        @Nullable Integer issueQuantity,
        @Nullable String year,
        @Nullable VolumePeriodicity periodicity,
        @Nullable Integer periodicityMultiplier,
        @Nullable Instant date,
        @Nullable String description,
        boolean discarded,
        @Nullable Instant deleteDate
) {}
