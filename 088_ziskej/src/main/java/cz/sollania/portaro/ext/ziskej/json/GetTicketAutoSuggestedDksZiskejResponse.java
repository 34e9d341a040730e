package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;

/**
 * Auto-suggested donors of a ticket.
 *
 * @param isLoadingFinished Whether loading of suggested donors (libraries, "dks") is finished.
 * @param dkList All suggested donors (libraries, "dks")
 */
public record GetTicketAutoSuggestedDksZiskejResponse(
        @NonNull
        @JsonProperty("is_loading_finished")
        Boolean isLoadingFinished,

        @NonNull
        @JsonProperty("dk_list")
        List<@NonNull AutoSuggestedDkZiskejResponse> dkList
)
{}
