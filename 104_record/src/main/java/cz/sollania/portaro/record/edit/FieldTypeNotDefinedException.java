/*
 * Not-found exception for a field type id that reports the wanted type's simple class name, the id
 * and a descriptive text to ItemNotFoundException.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

public class FieldTypeNotDefinedException extends ItemNotFoundException {

    public FieldTypeNotDefinedException(Class<? extends FieldType> desiredItemType, FieldTypeId fieldTypeId, Text desiredItemToString) {
        // getSimpleName drops the package, so a DatafieldType is reported by that short name
        // alone.
        super(desiredItemType.getSimpleName(), fieldTypeId, desiredItemToString);
    }
}
