/*
 * Offers a single compression constant, which Jackson writes as no.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum CompressionResponse {
    @JsonProperty("no")
    NO
}
