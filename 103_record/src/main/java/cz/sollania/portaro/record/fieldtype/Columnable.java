/*
 * Exposes a non-null list of field type definitions to its implementers.
 */
package cz.sollania.portaro.record.fieldtype;

import java.util.List;

import lombok.NonNull;

public interface Columnable {

    @NonNull
    List<FieldTypeDefinition> fieldTypes();

}
