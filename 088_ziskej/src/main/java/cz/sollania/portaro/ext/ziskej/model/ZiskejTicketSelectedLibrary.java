/*
 * Immutable pair of an Uppercase-constrained sigla and the required LibrarySentTypeZiskejRequest
 * value for a library selected on a ticket.
 */
package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.ext.ziskej.json.LibrarySentTypeZiskejRequest;

import lombok.NonNull;

public record ZiskejTicketSelectedLibrary(
        @Uppercase @NonNull String sigla,
        @NonNull LibrarySentTypeZiskejRequest lbManualLibrarySent
) {
}
