package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

/**
 * Ziskej JSON response
 */

public record ManuallySettedDkZiskejResponse(
        @NonNull
        @JsonProperty("value")
        String value,
        @NonNull
        @JsonProperty("title")
        String title
) {
}
