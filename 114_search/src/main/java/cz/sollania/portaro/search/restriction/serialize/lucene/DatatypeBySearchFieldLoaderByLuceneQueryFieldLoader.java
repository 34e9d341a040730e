package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.CustomSearchField;
import cz.sollania.portaro.search.field.DatatypeBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;

import lombok.NonNull;

/**
 * Datatype the search field carries (built-in, custom and field type search fields, the same datatypes as of
 * their lucene fields); text for fields without one (e.g. facets).
 */
public class DatatypeBySearchFieldLoaderByLuceneQueryFieldLoader implements DatatypeBySearchFieldLoader {

    @Override
    public @NonNull ScalarDatatype getBySearchField(@NonNull SearchField searchField) {
        if (searchField instanceof CustomSearchField custom) {
            return custom.datatype();
        }
        if (searchField instanceof FieldTypeSearchField fieldTypeSearchField) {
            return fieldTypeSearchField.logicalIndexedValueDatatype();
        }
        if (searchField instanceof BasicSearchField basic && basic.getDatatype() != null) {
            return basic.getDatatype();
        }
        return CoreConstants.Datatype.TEXT;
    }
}
