/*
 * Wraps Zk subtickets under the JSON key subtickets, taken from the component name.
 */
package cz.sollania.portaro.ext.ziskej.json;

import java.util.List;

import lombok.NonNull;

public record GetZkSubticketsZiskejResponse(
        @NonNull
        List<@NonNull ZkSubticketZiskejResponse> subtickets
)
{}
