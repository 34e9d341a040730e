package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.commons.validation.uppercase.Uppercase;

import lombok.NonNull;

/**
 * Ziskej JSON request.
 */

public record TicketManualDkSetZiskejRequest(
        @NonNull
        @Uppercase
        @JsonProperty("lb_manual_library")
        String lbManualLibrary,
        @NonNull
        @JsonProperty("lb_manual_library_sent")
        LibrarySentTypeZiskejRequest lbManualLibrarySent
) {
}
