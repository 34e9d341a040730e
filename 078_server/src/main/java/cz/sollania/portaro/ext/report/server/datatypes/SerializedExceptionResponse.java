/*
 * Serialized exception holding type, message and stack trace as strings under PascalCase JSON
 * keys; Lombok's @NonNull rejects null for each.
 */
package cz.sollania.portaro.ext.report.server.datatypes;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;

public record SerializedExceptionResponse(
        @NonNull
        @JsonProperty("Type")
        String type,

        @NonNull
        @JsonProperty("Message")
        String message,

        @NonNull
        @JsonProperty("StackTrace")
        String stackTrace
) {
}
