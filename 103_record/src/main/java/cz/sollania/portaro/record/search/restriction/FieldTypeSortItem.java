/*
 * Sort item that orders results by a record field type, with the sort field name built by
 * FieldTypedSearchFieldParsing.ofSort. Lombok's @With gives copy methods, so reverse and mapField
 * return new items and leave this one unchanged. Equality uses only the field name and direction,
 * compared against any SortingItem.
 */
package cz.sollania.portaro.record.search.restriction;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.function.Function;

import lombok.NonNull;
import lombok.With;

@With
public record FieldTypeSortItem(
        @JsonIgnore @NonNull String field,
        @JsonIgnore boolean asc,
        @NonNull Text text, // redundant info
        @JsonIgnore @NonNull FieldType<?> fieldType
) implements SortingItem {

    // ------------------------- FACTORY -------------------------

    public static FieldTypeSortItem of(@NonNull FieldType<?> fieldType, boolean asc) {
        String sortFieldName = FieldTypedSearchFieldParsing.ofSort(fieldType.getFieldTypeId()).toSearchFieldName();
        // Ascending items show the field type's own text; descending ones wrap it in the "{}
        // sest." template.
        Text text = asc ? fieldType.getText() : MultiText.ofTexts("{} sest.", fieldType.getText());
        return new FieldTypeSortItem(sortFieldName, asc, text, fieldType);
    }

    public static FieldTypeSortItem ofAsc(@NonNull FieldType<?> fieldType) {
        return of(fieldType, true);
    }

    public static FieldTypeSortItem ofDesc(@NonNull FieldType<?> fieldType) {
        return of(fieldType, false);
    }

    // ------------------------- METHODS -------------------------


    @Override
    public FieldTypeSortItem reverse() {
        // Only the direction changes; field, text and field type are carried over to the copy.
        return withAsc(!asc);
    }

    @Override
    public FieldTypeSortItem mapField(Function<String, String> fieldNameConverter) {
        // Useful when the index names the sort field differently; the converter receives the
        // current field name.
        return withField(fieldNameConverter.apply(field()));
    }

    @Override
    public boolean equals(Object o) {
        // Text and field type are ignored, so two items on the same field and direction are equal
        // even if built from different field type objects.
        return o instanceof SortingItem that && (asc == that.asc() && field.equals(that.field()));
    }

    @Override
    public int hashCode() {
            int result = field.hashCode();
            result = 31 * result + Boolean.hashCode(asc);
            return result;
        }

    @NonNull
    @Override
    public String toString() {
        return "LuceneSortItem " + id();
    }
}
