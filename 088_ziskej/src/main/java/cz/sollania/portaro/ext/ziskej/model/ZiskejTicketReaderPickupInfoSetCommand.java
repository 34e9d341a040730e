/*
 * Immutable command that sets reader pickup details on a ticket: a window from readerFromDate to
 * readerToDate, a place, a note and an optional fee flag.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;
import jakarta.validation.constraints.NotBlank;

import java.time.Instant;

import lombok.NonNull;

/**
 * Lombok NonNull makes the canonical constructor throw NullPointerException when ticketId, either
 * date or readerPlace is null; readerWithoutFee may be null.
 */
public record ZiskejTicketReaderPickupInfoSetCommand(
        @NonNull String ticketId,
        @NonNull Instant readerFromDate,
        @NonNull Instant readerToDate,
        @Nullable Boolean readerWithoutFee,
        @NullableNotBlank String readerNote,
        @NotBlank @NonNull String readerPlace
) {
}
