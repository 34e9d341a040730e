/*
 * Datetime granularities; Jackson serializes DATE as "date".
 */
package cz.sollania.portaro.record.detail.format;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum DatetimeGranularity {
    @JsonProperty("date")
    DATE
}
