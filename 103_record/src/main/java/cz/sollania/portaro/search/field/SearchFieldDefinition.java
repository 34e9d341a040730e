package cz.sollania.portaro.search.field;

import cz.sollania.portaro.datatype.structured.ScalarStructuredDatatype;

import lombok.NonNull;

/**
 * Search field by which values of a field type can be filtered, with the datatype of the searched
 * values (for the frontend search form).
 */
public record SearchFieldDefinition(
        @NonNull String fieldName,
        @NonNull ScalarStructuredDatatype datatype
) {
}
