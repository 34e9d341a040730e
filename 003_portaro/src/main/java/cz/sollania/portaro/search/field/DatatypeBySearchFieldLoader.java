package cz.sollania.portaro.search.field;

import cz.sollania.portaro.datatype.ScalarDatatype;

import lombok.NonNull;

/**
 * Gives the datatype of the values of a search field (e.g. to convert or edit searched values).
 */
public interface DatatypeBySearchFieldLoader {

    @NonNull
    ScalarDatatype getBySearchField(@NonNull SearchField searchField);
}
