package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import lombok.NonNull;

/**
 * @param datatype nearest enclosing specific or base datatype, not a union datatype
 * @param rootFonds inclusive set of topmost parent fonds
 */
record FieldMetadataResolution(@NonNull ScalarDatatype datatype,
                               @NonNull Set<Fond> rootFonds) {

}
