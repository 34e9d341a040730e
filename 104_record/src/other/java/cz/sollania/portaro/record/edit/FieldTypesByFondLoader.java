/*
 * Single-method contract returning the field types of type FT that belong to a given fond.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;

public interface FieldTypesByFondLoader<FT extends FieldType> {

    List<FT> getFieldTypesByFond(@NonNull Fond fond);
}
