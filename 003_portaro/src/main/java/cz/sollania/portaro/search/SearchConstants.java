package cz.sollania.portaro.search;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.search.field.SearchField;

public class SearchConstants {

    public static class Datatype {

        /** Search field, by its id (name in the query). */
        public static final ScalarDatatype SEARCH_FIELD = cz.sollania.portaro.datatype.Datatype.scalar("SEARCH_FIELD", SearchField.class, String.class);

        /** Value of a facet, as text. */
        public static final ScalarDatatype FACET_VALUE = cz.sollania.portaro.datatype.Datatype.scalar("FACET_VALUE", String.class);
    }
}
