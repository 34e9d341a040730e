/*
 * Command identifying, by id alone, the ticket to act on; the id must be non-null.
 */
package cz.sollania.portaro.ext.ziskej.model;

import lombok.NonNull;

public record ZiskejTicketAutoDkSetCommand(@NonNull String ticketId) {
}
