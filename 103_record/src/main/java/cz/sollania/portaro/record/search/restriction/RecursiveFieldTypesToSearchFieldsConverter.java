/*
 * Flattens field types, including their subfield types at any depth, into the search fields they
 * can be queried by. Each field type yields, in this order, a value field, a link field and an
 * origin field when that field's own conditions hold, followed by the fields of its subfield
 * types. For example, an autonomous field type with a value datatype, a formula, a reference root
 * fond and a code other than main, and which is not the fond or native-name type, yields three
 * fields before any from its subfields.
 */
package cz.sollania.portaro.record.search.restriction;

import com.google.common.collect.Streams;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecursiveFieldTypesToSearchFieldsConverter implements Converter<List<? extends FieldType<?>>, List<FieldTypeSearchField>> {

    @Override
    public List<FieldTypeSearchField> convert(@NonNull List<? extends FieldType<?>> source) {
        return source
                .stream()
                .flatMap(RecursiveFieldTypesToSearchFieldsConverter::streamSearchFields)
                .toList();
    }

    @NonNull
    private static Stream<FieldTypeSearchField> streamSearchFields(FieldType<?> fieldType) {
        return Streams.concat(
                getValueSearchField(fieldType),
                getLinkSearchField(fieldType),
                getOriginSearchField(fieldType),
                getNestedSearchFields(fieldType)
        );
    }

    @NonNull
    private static Stream<FieldTypeSearchField> getValueSearchField(FieldType<?> fieldType) {
        // A value field needs an autonomous field type with a value datatype; the fond and
        // native-name field types and any type whose code is main are left out.
        if (!fieldType.isAutonomous()) {
            return Stream.empty();
        }

        if (fieldType.getValueDatatype().isEmpty()) {
            return Stream.empty();
        }

        FieldTypeId fieldTypeId = fieldType.getFieldTypeId();
        if (fieldTypeId.equals(FieldTypes.FOND_FIELD_TYPE_ID)) {
            return Stream.empty();
        }

        if (fieldTypeId.equals(FieldTypes.NATIVE_NAME_FIELD_TYPE_ID)) {
            return Stream.empty();
        }

        if (fieldTypeId.getCode().equals("main")) {
            return Stream.empty();
        }

        return Stream.of(FieldTypeSearchField.ofValue(fieldType));
    }

    @NonNull
    private static Stream<FieldTypeSearchField> getLinkSearchField(FieldType<?> fieldType) {
        // A link field needs an autonomous field type that references a root fond; the value
        // datatype is not checked here.
        if (!fieldType.isAutonomous()) {
            return Stream.empty();
        }

        if (fieldType.getRefRootFond().isEmpty()) {
            return Stream.empty();
        }

        return Stream.of(FieldTypeSearchField.ofLink(fieldType));
    }

    @NonNull
    private static Stream<FieldTypeSearchField> getOriginSearchField(FieldType<?> fieldType) {
        // An origin field needs a value datatype, autonomy and a formula, and it is also skipped
        // for the code main.
        if (fieldType.getValueDatatype().isEmpty()) {
            return Stream.empty();
        }

        if (!fieldType.isAutonomous()) {
            return Stream.empty();
        }

        if (fieldType.getFormula().isEmpty()) {
            return Stream.empty();
        }

        FieldTypeId fieldTypeId = fieldType.getFieldTypeId();
        if (fieldTypeId.getCode().equals("main")) {
            return Stream.empty();
        }

        return Stream.of(FieldTypeSearchField.ofOrigin(fieldType));
    }

    @NonNull
    private static Stream<FieldTypeSearchField> getNestedSearchFields(FieldType<?> fieldType) {
        // Subfields are walked even when the parent is not autonomous, so a non-autonomous parent
        // can still contribute its subfields' search fields.
        return fieldType.getSubfieldTypes()
                .stream()
                .flatMap(RecursiveFieldTypesToSearchFieldsConverter::streamSearchFields);
    }
}
