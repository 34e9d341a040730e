/*
 * Layers a fixed map of field types over another FieldTypeLoader, so map entries shadow the
 * delegate's types with the same id. Each lookup checks the map first and asks the delegate only
 * when the map has no entry. getAll joins the map's values with the delegate's list through
 * ListUtil.union.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

@AllArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class StaticMapIncludingFieldTypeLoader implements FieldTypeLoader {

    @NonNull
    Map<FieldTypeId, FieldType> fieldTypeIdToFieldTypeMap;
    @NonNull
    FieldTypeLoader delegate;

    @Override
    public List<FieldType> getAll() {
        return ListUtil.union( fieldTypeIdToFieldTypeMap.values(), delegate.getAll() );
    }

    @Override
    public FieldType getSubfieldTypeById( SubfieldTypeId id ) {
        // The map is keyed by top-level field id, so a subfield is found through its parent. If
        // the map holds that parent, the delegate is never consulted for the subfield.
        FieldType fieldTypeFromMap = fieldTypeIdToFieldTypeMap.get( id.getParent() );
        if( fieldTypeFromMap != null )
            return fieldTypeFromMap.getSubfieldTypeFor( id );
        return delegate.getSubfieldTypeById( id );
    }

    @Override
    public FieldType getTopfieldTypeById( FieldTypeId id ) {
        FieldType fieldTypeFromMap = fieldTypeIdToFieldTypeMap.get( id );
        if( fieldTypeFromMap != null )
            return fieldTypeFromMap;
        return delegate.getTopfieldTypeById( id );
    }
}
