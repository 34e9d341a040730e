package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The protocol version of the repository: 2.0
 */

public enum ProtocolVersionResponse {
    /**
     * Serialised as the literal "2.0" rather than the constant name.
     */
    @JsonProperty("2.0")
    V20
}
