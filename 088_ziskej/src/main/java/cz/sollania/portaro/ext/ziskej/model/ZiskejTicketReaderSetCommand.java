/*
 * Immutable command that assigns a reader to a ticket, identified by readerLid, an optional eppn,
 * a required integer readerAksId and the reader's name, with an optional requester-library note.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

public record ZiskejTicketReaderSetCommand(
        @NonNull String ticketId,
        @NonNull String readerLid,
        @NullableNotBlank String eppn,
        @NonNull Integer readerAksId,
        @NonNull String firstName,
        @NonNull String lastName,
        @NullableNotBlank String requesterLibraryNote
) {
}
