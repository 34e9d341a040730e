/*
 * Contract for finding the set of root fonds that apply to a given editable field type.
 */
package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import lombok.NonNull;

public interface FieldRootFondsResolver {
    Set<Fond> getRootFonds(@NonNull EditableFieldType<?> fieldType);
}
