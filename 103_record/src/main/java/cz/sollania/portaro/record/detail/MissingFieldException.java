/*
 * Unchecked exception for a field search that found nothing; its message names what the search was
 * by and the container searched.
 */
package cz.sollania.portaro.record.detail;

import lombok.NonNull;

public class MissingFieldException extends RuntimeException {
    public MissingFieldException(@NonNull Object by, @NonNull Object fieldContainer) {
        super("Field by %s not exists in %s".formatted(by, fieldContainer));
    }
}
