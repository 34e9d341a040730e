/*
 * Resolves dynamic search field names that carry the field-type prefix into Lucene query fields.
 * supports only checks the prefix, and getLuceneSearchFieldByExpandedSearchField then loads the
 * full field definition by the whole prefixed and suffixed name. The static name builder is
 * public, so other code can produce the same Lucene field names.
 */
package cz.sollania.portaro.record.search.restriction.lucene;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;
import cz.sollania.portaro.record.search.restriction.FieldTypedSearchFieldParsing;
import cz.sollania.portaro.search.restriction.serialize.lucene.DynamicFieldToLuceneSearchFieldFactory;
import cz.sollania.portaro.search.restriction.serialize.lucene.LuceneQueryField;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FieldTypeSearchFieldToLuceneSearchFieldFactory implements DynamicFieldToLuceneSearchFieldFactory {

    @NonNull
    private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;

    @Override
    public boolean supports(@NonNull String searchFieldName) {
        return FieldTypedSearchFieldParsing.hasDynamicFieldPrefix(searchFieldName);
    }

    @Override
    public LuceneQueryField getLuceneSearchFieldByExpandedSearchField(@NonNull String prefixedSuffixedSearchFieldName) {
        // The loader is keyed by the complete expanded name string, so the prefix and suffix must
        // still be present here.
        FieldTypeSearchField searchField = this.fieldTypeSearchFieldLoader.getById(prefixedSuffixedSearchFieldName);
        String luceneSearchFieldName = toLuceneSearchFieldName(searchField);
        // The datatype comes from the loaded definition, not from the name, so the query field
        // carries how the value is physically indexed.
        return LuceneQueryField.create(luceneSearchFieldName, searchField.physicalIndexedValueDatatype());
    }

    @NonNull
    public static String toLuceneSearchFieldName(FieldTypeSearchField searchField) {
        String suffix;
        switch (searchField.subject()) {
            case VALUE:
                suffix = "_val";
                break;
            case LINK:
                suffix = "_link";
                break;
            case ORIGIN:
                suffix = "_origin";
                break;
            // Any subject other than these three fails loudly instead of yielding a field name
            // that nothing indexes.
            default:
                throw new IllegalStateException("Unsupported subject " + searchField.subject() + " for search field: " + searchField);
        }
        // Every delimiter in the field type id becomes an underscore. For example, an id made of
        // "245" and "a" joined by the delimiter, with subject VALUE, yields "P245_a_val".
        return "P" + searchField.fieldType().getFieldTypeId().value().replace(FieldTypeId.DELIMITER, "_") + suffix;
    }
}
