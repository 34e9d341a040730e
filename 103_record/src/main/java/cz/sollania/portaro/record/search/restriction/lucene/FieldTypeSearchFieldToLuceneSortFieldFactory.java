/*
 * Maps field-type sort items to Lucene sort field names. The name follows the same "P" plus id
 * pattern as the search-field factory but ends in "_sort", so a field type's sort and query fields
 * differ only by suffix.
 */
package cz.sollania.portaro.record.search.restriction.lucene;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.search.restriction.FieldTypeSortItem;
import cz.sollania.portaro.search.restriction.serialize.lucene.DynamicFieldToLuceneSortFieldFactory;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class FieldTypeSearchFieldToLuceneSortFieldFactory implements DynamicFieldToLuceneSortFieldFactory {

    @Override
    public boolean supports(@NonNull SortingItem sortingItem) {
        return sortingItem instanceof FieldTypeSortItem;
    }

    @Override
    public String getLuceneSearchFieldByExpandedSearchField(@NonNull SortingItem sortingItem) {
        // The cast assumes supports accepted this item first; any other SortingItem would throw
        // ClassCastException.
        return toLuceneSearchFieldName((FieldTypeSortItem) sortingItem);
    }

    @NonNull
    private static String toLuceneSearchFieldName(FieldTypeSortItem sortingItem) {
        // An id made of "245" and "a" joined by the delimiter gives "P245_a_sort".
        return "P" + sortingItem.fieldType().getFieldTypeId().value().replace(FieldTypeId.DELIMITER, "_") + "_sort";
    }
}
