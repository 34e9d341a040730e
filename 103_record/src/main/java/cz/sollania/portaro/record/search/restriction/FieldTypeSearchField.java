/*
 * Describes a searchable field derived from a record field type, in one of the subjects value,
 * link or origin. Each factory builds the id with FieldTypedSearchFieldParsing, and each load
 * method rebuilds the same id and looks it up, so a field created by ofValue is found by
 * loadOfValue for the same field type id. Jackson serializes only the id and text; the field type,
 * subject and datatypes are excluded. Equality and hashing use only the id.
 */
package cz.sollania.portaro.record.search.restriction;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.search.field.SearchField;

import jakarta.validation.constraints.NotEmpty;

import lombok.NonNull;

public record FieldTypeSearchField(
        @NonNull String id,
        @NotEmpty @NonNull Text text,
        @JsonIgnore @NonNull FieldType<?> fieldType,
        @JsonIgnore @NonNull Subject subject,
        @JsonIgnore @NonNull ScalarDatatype logicalIndexedValueDatatype,
        @JsonIgnore @NonNull ScalarDatatype physicalIndexedValueDatatype
) implements SearchField {

    // ------------------------- FACTORY -------------------------

    public static FieldTypeSearchField ofValue(@NonNull FieldType<?> fieldType) {
        // For a value field the logical and physical indexed datatypes are the same, both taken
        // from the field type's value datatype.
        String searchFieldName = FieldTypedSearchFieldParsing.ofValue(fieldType.getFieldTypeId()).toSearchFieldName();
        return new FieldTypeSearchField(
                searchFieldName,
                MultiText.ofTexts("Value of {}", fieldType.getText()),
                fieldType,
                Subject.VALUE,
                fieldType.getValueDatatypeOrThrow(),
                fieldType.getValueDatatypeOrThrow()
        );
    }

    /**
     * Link and origin fields are handled logically as record headers but indexed physically as
     * UUIDs, so converters and index writers must pick the matching datatype.
     */
    public static FieldTypeSearchField ofLink(@NonNull FieldType<?> fieldType) {
        String searchFieldName = FieldTypedSearchFieldParsing.ofLink(fieldType.getFieldTypeId()).toSearchFieldName();
        return new FieldTypeSearchField(
                searchFieldName,
                MultiText.ofTexts("Link of {}", fieldType.getText()),
                fieldType,
                Subject.LINK,
                RecordConstants.Datatype.RECORD_HEADER,
                CoreConstants.Datatype.UUID
        );
    }

    public static FieldTypeSearchField ofOrigin(@NonNull FieldType<?> fieldType) {
        String searchFieldName = FieldTypedSearchFieldParsing.ofOrigin(fieldType.getFieldTypeId()).toSearchFieldName();
        return new FieldTypeSearchField(
                searchFieldName,
                MultiText.ofTexts("Origin of {}", fieldType.getText()),
                fieldType,
                Subject.ORIGIN,
                RecordConstants.Datatype.RECORD_HEADER,
                CoreConstants.Datatype.UUID
        );
    }

    // -------------------

    public static FieldTypeSearchField loadOfValue(@NonNull FieldTypeId fieldTypeId, @NonNull ByIdLoadable<FieldTypeSearchField, String> loader) {
        // Recomputes the name exactly as ofValue does; if the two naming paths ever differ,
        // loading will not find the registered field.
        return loader.getById(FieldTypedSearchFieldParsing.ofValue(fieldTypeId).toSearchFieldName());
    }

    public static FieldTypeSearchField loadOfOrigin(@NonNull FieldTypeId fieldTypeId, @NonNull ByIdLoadable<FieldTypeSearchField, String> loader) {
        return loader.getById(FieldTypedSearchFieldParsing.ofOrigin(fieldTypeId).toSearchFieldName());
    }

    public static FieldTypeSearchField loadOfLink(@NonNull FieldTypeId fieldTypeId, @NonNull ByIdLoadable<FieldTypeSearchField, String> loader) {
        return loader.getById(FieldTypedSearchFieldParsing.ofLink(fieldTypeId).toSearchFieldName());
    }

    // ------------------------- METHODS -------------------------

    @NonNull
    public String sourceDescription() {
        return "record field type";
    }

    @Override
    public boolean equals(Object o) {
        // Matches any SearchField implementation with the same id, not only this record, so
        // different field kinds sharing an id compare equal.
        return o instanceof SearchField that && id().equals(that.id());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }

    @Override
    public String toString() {
        return "FieldTypeSearchField " + id();
    }

    // ------------------------- TYPES -------------------------

    public enum Subject {
        VALUE,
        LINK,
        ORIGIN,
        /**
         * SORT has no factory in this record; FieldTypedSearchFieldParsing.ofSort uses it for
         * FieldTypeSortItem names.
         */
        SORT;
    }
}
