package cz.sollania.portaro.ext.ziskej.json;

import java.util.List;

import lombok.NonNull;

/**
 * {
 * "tickets": [...]
 * }
 */
public record GetTicketIdsZiskejResponse(
        @NonNull
        List<@NonNull String> tickets
) {}
