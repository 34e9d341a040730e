package cz.sollania.portaro.loan.timeslot;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;

import java.time.Instant;

import lombok.NonNull;

/**
 * Obsazený slot pro frontend: rozsah i s jeho hranicemi, aby je klient nemusel počítat.
 */
public record TimeslotOccupationResponse(
        @NonNull NotEmptyBoundedDatetimeRange datetimeRange,
        @NonNull Instant fromDate,
        @NonNull Instant toDate
) {}
