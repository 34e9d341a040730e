/*
 * Wraps the cancel status of a Zk subticket, read from the cancel_status key.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record GetZkSubticketCancelStatusZiskejResponse(
        @NonNull
        @JsonProperty("cancel_status")
        ZkSubticketCancelStatus cancelStatus
) {}
