/*
 * Command naming the ticket to cancel by its id; Lombok rejects a null id at construction.
 */
package cz.sollania.portaro.ext.ziskej.model;

import lombok.NonNull;

public record ZiskejTicketCancellationCommand(@NonNull String ticketId) {
}
