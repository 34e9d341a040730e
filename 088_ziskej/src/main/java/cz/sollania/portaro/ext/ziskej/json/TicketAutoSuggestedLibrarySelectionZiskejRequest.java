package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

/**
 * Ziskej JSON request
 */

public record TicketAutoSuggestedLibrarySelectionZiskejRequest(
        @NonNull
        @JsonProperty("doc_id")
        String docId,
        @NonNull
        @JsonProperty("doc_sent")
        LibrarySentTypeZiskejRequest lbManualLibrarySent
) {
}
