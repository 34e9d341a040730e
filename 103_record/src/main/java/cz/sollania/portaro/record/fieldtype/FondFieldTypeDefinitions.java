/*
 * Record holding a list of field type definitions, exposed through Columnable.
 */
package cz.sollania.portaro.record.fieldtype;

import java.util.List;

import lombok.NonNull;

public record FondFieldTypeDefinitions(
        @NonNull List<FieldTypeDefinition> fieldTypes
) implements Columnable {
}
