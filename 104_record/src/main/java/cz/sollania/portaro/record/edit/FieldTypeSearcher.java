/*
 * Looks up field types by id in a list fixed at construction, delegating to
 * ListUtil.getByIdOrThrow. A FieldTypeId lookup goes through the id's string form.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class FieldTypeSearcher<FT extends FieldType> {

    @NonNull
    private final List<FT> fieldTypes;

    public FT getById(FieldTypeId id) {
        return getById(id.toString());
    }

    public FT getById(String id) {
        return ListUtil.getByIdOrThrow(fieldTypes, id);
    }

    public DatafieldType getDatafieldTypeById(String id) {
        FT byId = getById(id);
        // Spring's Assert.isInstanceOf throws IllegalArgumentException when the found type is not
        // a DatafieldType, so the cast below cannot fail.
        Assert.isInstanceOf(DatafieldType.class, byId);
        return (DatafieldType) byId;
    }

}
