package cz.sollania.portaro.ext.ziskej.model;

import cz.sollania.portaro.commons.validation.uppercase.Uppercase;
import cz.sollania.portaro.ext.ziskej.json.LibrarySentTypeZiskejRequest;

import lombok.NonNull;

/**
 * Command to set any source library
 */
public record ZiskejTicketManualDkSetCommand(@NonNull String ticketId,
                                             @NonNull @Uppercase String lbManualLibrary,
                                             @NonNull LibrarySentTypeZiskejRequest lbManualLibrarySent
) {
}
