/*
 * Builds dynamic index field names from a field type id and a subject, as "field_" plus the id
 * with FieldTypeId.DELIMITER replaced by "_", plus a subject suffix. FieldTypeSearchField and
 * FieldTypeSortItem both name their fields here, which keeps their ids consistent.
 * hasDynamicFieldPrefix lets callers tell such names apart from fixed search field names.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject;

import lombok.NonNull;

public record FieldTypedSearchFieldParsing(@NonNull FieldTypeId fieldTypeId, @NonNull Subject subject) {

    public static final String DYNAMIC_FIELD_PREFIX = "field_";
    private static final String DYNAMIC_FIELD_DELIMITER = "_";
    private static final String DYNAMIC_FIELD_VALUE_SUFFIX = "_val";
    private static final String DYNAMIC_FIELD_LINK_SUFFIX = "_link";
    private static final String DYNAMIC_FIELD_ORIGIN_SUFFIX = "_origin";
    private static final String DYNAMIC_FIELD_SORT_SUFFIX = "_sort";

    public static FieldTypedSearchFieldParsing ofValue(@NonNull FieldTypeId fieldTypeId) {
        return new FieldTypedSearchFieldParsing(fieldTypeId, Subject.VALUE);
    }

    public static FieldTypedSearchFieldParsing ofLink(@NonNull FieldTypeId fieldTypeId) {
        return new FieldTypedSearchFieldParsing(fieldTypeId, Subject.LINK);
    }

    public static FieldTypedSearchFieldParsing ofOrigin(@NonNull FieldTypeId fieldTypeId) {
        return new FieldTypedSearchFieldParsing(fieldTypeId, Subject.ORIGIN);
    }

    public static FieldTypedSearchFieldParsing ofSort(@NonNull FieldTypeId fieldTypeId) {
        return new FieldTypedSearchFieldParsing(fieldTypeId, Subject.SORT);
    }

    // -------------------

    public static boolean hasDynamicFieldPrefix(@NonNull String searchFieldName) {
        // Checks only the prefix, not the suffix or the id, so any name starting with "field_"
        // passes.
        return searchFieldName.startsWith(DYNAMIC_FIELD_PREFIX);
    }

    public String toSearchFieldName() {
        // The switch has no default and covers every Subject, so adding a new Subject fails
        // compilation until it gets a suffix.
        String suffix = switch (subject) {
            case VALUE -> DYNAMIC_FIELD_VALUE_SUFFIX;
            case LINK -> DYNAMIC_FIELD_LINK_SUFFIX;
            case ORIGIN -> DYNAMIC_FIELD_ORIGIN_SUFFIX;
            case SORT -> DYNAMIC_FIELD_SORT_SUFFIX;
        };

        // For an id value containing no delimiter, such as abc with subject LINK, the result is
        // field_abc_link.
        return DYNAMIC_FIELD_PREFIX + fieldTypeId.value().replace(FieldTypeId.DELIMITER, DYNAMIC_FIELD_DELIMITER) + suffix;
    }
}
