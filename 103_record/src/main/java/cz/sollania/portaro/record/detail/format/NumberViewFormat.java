/*
 * Number display modes, serialized by Jackson as "standard" and "percentage".
 */
package cz.sollania.portaro.record.detail.format;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum NumberViewFormat {

    @JsonProperty("standard")
    STANDARD,
    @JsonProperty("percentage")
    PERCENTAGE,
}
