/*
 * Wraps a list of tickets under the JSON key tickets, taken from the component name.
 */
package cz.sollania.portaro.ext.ziskej.json;

import java.util.List;

import lombok.NonNull;

public record GetTicketsZiskejResponse(
        @NonNull
        List<@NonNull TicketZiskejResponse> tickets
) {}
