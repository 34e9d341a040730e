/*
 * Command pairing a ticket with an ordered list of suggested libraries; both must be non-null,
 * though the list may be empty.
 */
package cz.sollania.portaro.ext.ziskej.model;

import java.util.List;

import lombok.NonNull;

public record ZiskejTicketAutoDkOrderSetCommand(@NonNull ZiskejTicket ticket,
                                                @NonNull List<ZiskejTicketSuggestedLibrary> libraries) {
}
