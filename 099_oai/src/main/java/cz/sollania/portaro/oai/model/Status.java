/*
 * Record status values; the only one serializes as the lowercase text "deleted".
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum Status {
    @JsonProperty("deleted") DELETED
}
