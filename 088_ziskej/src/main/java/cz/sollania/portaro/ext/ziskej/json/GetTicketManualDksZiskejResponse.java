/*
 * Holds the donor libraries set manually for a ticket, read from the dk_list JSON key.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.NonNull;

public record GetTicketManualDksZiskejResponse(
        @NonNull
        @JsonProperty("dk_list")
        List<@NonNull ManuallySettedDkZiskejResponse> dkList
) {}
