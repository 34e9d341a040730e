package cz.sollania.portaro.datatype.structured;

import lombok.NonNull;

/**
 * Seznam hodnot daneho skalarniho typu.
 */
public record ListStructuredDatatype(@NonNull ScalarStructuredDatatype nestedDatatype) implements StructuredDatatype {
}
