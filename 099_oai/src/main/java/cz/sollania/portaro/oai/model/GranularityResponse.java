/*
 * Names the two datestamp granularities, which Jackson writes as their protocol pattern strings.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum GranularityResponse {
    @JsonProperty("YYYY-MM-DD")
    YYYY_MM_DD,
    @JsonProperty("YYYY-MM-DDThh:mm:ssZ")
    YYYY_MM_DD_THH_MM_SS_Z
}
