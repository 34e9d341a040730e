/*
 * Errored-field response that holds only a localized message and a failure type.
 */
package cz.sollania.portaro.record.detail.frontend;

import cz.sollania.portaro.commons.localization.Text;

import lombok.NonNull;

public record ErroredFieldGenericResponse(
        @NonNull Text text,
        @NonNull FailedResultType type
) implements ErroredFieldResponse {
}
