package cz.sollania.portaro.search.restriction.serialize.lucene;

/**
 * Field of the lucene index (value is the field name in the query).
 */
public interface LuceneQueryField {

    String getValue();

    /**
     * Name of the datatype of the field values.
     */
    String getDatatype();
}
