/*
 * Maps each supported search field to a fixed list of Z-server query fields. The table is filled
 * once in a static block and shared by every instance. getAllBySearchField looks a field up and
 * returns a fresh mutable copy of its list, so callers can change the result without touching the
 * shared table. A field without an entry fails at once with NullPointerException instead of
 * producing an empty query.
 */
package cz.sollania.portaro.search.z;

import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.field.QueryFieldsBySearchFieldLoader;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ZServerQueryFieldLoaderInMemory implements QueryFieldsBySearchFieldLoader<ZQueryField> {

    /**
     * Keyed by SearchField in a HashMap, so lookups rely on the fields' equals and hashCode.
     */
    private final static Map<SearchField, Collection<ZQueryField>> FIELDS_TO_Z_FIELD_SETS = new HashMap<>();

    static {
        // WHATEVER holds the union of the DOCUMENT_ALL and AUTHORITY_ALL codes below.
        FIELDS_TO_Z_FIELD_SETS.put(StaticSearchFields.WHATEVER, List.of(
            new ZQueryField("4"),
            new ZQueryField("1003"),
            new ZQueryField("1004"),
            new ZQueryField("1"),
            new ZQueryField("2"),
            new ZQueryField("3"),
            new ZQueryField("21"),
            new ZQueryField("58")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.DOCUMENT_ALL, List.of(
            new ZQueryField("4"),
            new ZQueryField("1003"),
            new ZQueryField("1004")));
        // The combined entry is the ISBN code plus the ISSN code.
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.DOCUMENT_ISBN_OR_ISSN, List.of(
            new ZQueryField("7"),
            new ZQueryField("8")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.DOCUMENT_ISBN, List.of(
            new ZQueryField("7")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.DOCUMENT_ISSN, List.of(
            new ZQueryField("8")));
        FIELDS_TO_Z_FIELD_SETS.put(StaticSearchFields.NAME, List.of(
            new ZQueryField("4")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.AUTHOR, List.of(
            new ZQueryField("1003")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.DOCUMENT_YEAR, List.of(
            new ZQueryField("31")));
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.AUTHORITY_ALL, List.of(
            new ZQueryField("1"),
            new ZQueryField("2"),
            new ZQueryField("3"),
            new ZQueryField("21"),
            new ZQueryField("58")));
        // Same codes as AUTHORITY_ALL; the query builder tells the two apart only by matcher,
        // words versus exact.
        FIELDS_TO_Z_FIELD_SETS.put(RecordConstants.SearchFields.AUTHORITY_NAME, List.of(
            new ZQueryField("1"),
            new ZQueryField("2"),
            new ZQueryField("3"),
            new ZQueryField("21"),
            new ZQueryField("58")));
    }

    @Override
    public List<ZQueryField> getAllBySearchField(SearchField field) {
        // Objects.requireNonNull throws NullPointerException with a message that names the
        // unsupported field.
        var zQueryFields = Objects.requireNonNull(FIELDS_TO_Z_FIELD_SETS.get(field), String.format("Field %s is not supported in z-search", field));

        return new ArrayList<>(zQueryFields);
    }
}
