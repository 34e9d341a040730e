/*
 * Immutable pair of a required docId and the LibrarySentTypeZiskejRequest value for a library
 * suggested on a ticket.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.ext.ziskej.json.LibrarySentTypeZiskejRequest;

import lombok.NonNull;

public record ZiskejTicketSuggestedLibrary(
        @NonNull String docId,
        @NonNull LibrarySentTypeZiskejRequest lbManualLibrarySent
) {
}
