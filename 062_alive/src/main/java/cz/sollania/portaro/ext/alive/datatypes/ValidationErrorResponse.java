package cz.sollania.portaro.ext.alive.datatypes;

import java.util.List;

import lombok.NonNull;

/**
 * Wraps a list of validation errors returned by the API with a general message.
 */
public record ValidationErrorResponse(
        @NonNull String message,
        @NonNull List<ValidationError> errors
) {}
