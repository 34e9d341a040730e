/*
 * Immutable record of a ticket: its type, its document with an optional exemplar, and how the
 * document data was sourced. It also holds a manually selected library or confirmed suggested
 * libraries, an optional reader, the status, linked subticket ids, deadline and pickup dates,
 * reader notes and timestamps. It implements IdentifiedRecord keyed by its String id.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import jakarta.annotation.Nullable;

import java.time.Instant;
import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

public record ZiskejTicket(@NonNull String id,
                           @NonNull TicketType ticketType,
                           @NonNull String ziskejUiUrl,
                           @NonNull ZiskejTicketDocDataSource ticketDocDataSource,
                           @Nullable ZiskejTicketSelectedLibrary manuallySelectedLibrary,
                           @Nullable List<ZiskejTicketSuggestedLibrary> confirmedAutoSuggestedLibraries,
                           @NonNull Integer humanReadableId,
                           @Nullable ZiskejUser reader,
                           @NonNull ZiskejDocument document,
                           @Nullable ZiskejExemplar exemplar,
                           @NonNull ZiskejTicketStatus status,
                           @Deprecated @NonNull String statusLabel,
                           @Deprecated boolean open,
                           @NullableNotBlank String subticketId,
                           @NonNull List<String> subticketIds,
                           @Nullable LocalDate requesterObtainDeadlineDate,
                           @Nullable LocalDate pickupAvailableDate,
                           @Nullable LocalDate returnDeadlineDate,
                           @NullableNotBlank String readerNote,
                           @NullableNotBlank String readerPlace,
                           @NonNull Instant createDate,
                           @NonNull Instant lastUpdateDate
) implements IdentifiedRecord<String> {

}
