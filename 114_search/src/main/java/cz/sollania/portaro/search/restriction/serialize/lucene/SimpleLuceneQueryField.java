/*
 * Immutable Lucene query field pairing a field name with its Datatype. Because the constructor is
 * private, instances come only from the two static factories, and both values must be non-null.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.Datatype;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SimpleLuceneQueryField implements LuceneQueryField {

    @NonNull
    private String value;
    /**
     * Excluded from toString, so only the field name is printed.
     */
    @NonNull
    @ToString.Exclude
    private Datatype datatype;

    public static SimpleLuceneQueryField create(@NonNull String value, @NonNull Datatype datatype) {
        return new SimpleLuceneQueryField(value, datatype);
    }

    /**
     * Shortcut that always uses the TEXT datatype.
     */
    public static SimpleLuceneQueryField testingText(@NonNull String value) {
        return new SimpleLuceneQueryField(value, CoreConstants.Datatype.TEXT);
    }

    /**
     * Exposes only the datatype name, which the word serializers pass to KeywordsParser.
     */
    @Override
    @Deprecated
    public String getDatatype() {
        return datatype.getName();
    }
}
