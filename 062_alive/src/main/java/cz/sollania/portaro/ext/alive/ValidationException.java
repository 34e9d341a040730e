/*
 * Unchecked exception carrying an Alive validation error response, with the response's message as
 * the exception message.
 */
package cz.sollania.portaro.ext.alive;

import cz.sollania.portaro.ext.alive.datatypes.ValidationErrorResponse;

import lombok.Getter;
import lombok.NonNull;

public class ValidationException extends RuntimeException {

    @Getter
    @NonNull
    private final ValidationErrorResponse errorResponse;

    public ValidationException(ValidationErrorResponse errorResponse) {
        super(errorResponse.message());
        this.errorResponse = errorResponse;
    }
}
