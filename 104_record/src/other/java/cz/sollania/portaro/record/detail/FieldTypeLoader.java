package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.AllValuesProvider;

/**
 * Looks up field types by subfield or top field id and can list all types.
 */
public interface FieldTypeLoader extends AllValuesProvider<FieldType> {

    FieldType getSubfieldTypeById(SubfieldTypeId subfieldTypeId);

    FieldType getTopfieldTypeById(FieldTypeId topfieldTypeId);

}
