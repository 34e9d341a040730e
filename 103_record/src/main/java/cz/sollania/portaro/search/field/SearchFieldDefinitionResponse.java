package cz.sollania.portaro.search.field;

import cz.sollania.portaro.datatype.structured.view.StructuredDatatypeResponse;

import lombok.NonNull;

/**
 * Search field definition as sent to the frontend.
 */
public record SearchFieldDefinitionResponse(
        @NonNull String fieldName,
        @NonNull StructuredDatatypeResponse datatype
) {
}
