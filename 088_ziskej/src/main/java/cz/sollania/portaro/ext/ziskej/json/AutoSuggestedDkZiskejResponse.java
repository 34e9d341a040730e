package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

/**
 * Elements of list returned from {@link GetTicketAutoSuggestedDksZiskejResponse}.
 *
 * @param docId Auto-suggested document ID.
 * @param sigla Auto-suggested sigla.
 * @param title Auto-suggested document title.
 * @param isEligible Whether the suggested entry is eligible.
 * @param noteHtml Note in HTML.
 */
public record AutoSuggestedDkZiskejResponse(
        @NonNull
        @JsonProperty("doc_id")
        String docId,
        @NonNull
        @JsonProperty("sigla")
        String sigla,
        @NonNull
        @JsonProperty("title")
        String title,
        @NonNull
        @JsonProperty("is_eligible")
        Boolean isEligible,
        @NonNull
        @JsonProperty("note_html")
        String noteHtml
) {}
