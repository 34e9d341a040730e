package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;

/**
 * Ziskej JSON request
 */

public record TicketAutoOrderSetZiskejRequest(
        @NonNull
        @JsonProperty("doc_order")
        List<TicketAutoSuggestedLibrarySelectionZiskejRequest> docOrder
) {
}
