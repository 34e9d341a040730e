/*
 * JSON request body holding a url and an http value, both required to be non-null and non-blank.
 */
package cz.sollania.portaro.ext.ziskej.json;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

public record RegisterCallbackZiskejRequest(
        @NonNull
        @NotBlank
        @JsonProperty("url")
        String url,
        @NonNull
        @NotBlank
        @JsonProperty("http")
        String http
) {
    /**
     * Value to pass as http to ask for the GET method.
     */
    public static final String METHOD_GET = "GET";
}
