package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.datatype.Datatype;

/**
 * Field of the lucene index (value is the field name in the query).
 */
public interface LuceneQueryField {

    static LuceneQueryField create(String value, Datatype datatype) {
        return SimpleLuceneQueryField.create(value, datatype);
    }

    String getValue();

    /**
     * Name of the datatype of the field values.
     */
    String getDatatype();
}
