/*
 * Flattens field types and their subfield types, at any depth, into sort items. Each autonomous
 * field type with a value datatype and no codebook gives an ascending item and a descending item,
 * placed before the items of its subfields.
 */
package cz.sollania.portaro.record.search.restriction;

import com.google.common.collect.Streams;

import cz.sollania.portaro.record.detail.FieldType;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class RecursiveFieldTypesToSortFieldsConverter implements Converter<List<? extends FieldType<?>>, List<FieldTypeSortItem>> {

    @Override
    public List<FieldTypeSortItem> convert(@NonNull List<? extends FieldType<?>> source) {
        return source
                .stream()
                .flatMap(RecursiveFieldTypesToSortFieldsConverter::streamSortFields)
                .toList();
    }

    @NonNull
    private static Stream<FieldTypeSortItem> streamSortFields(FieldType<?> fieldType) {
        return Streams.concat(
                getSortFields(fieldType),
                getNestedSortFields(fieldType)
        );
    }

    @NonNull
    private static Stream<FieldTypeSortItem> getSortFields(FieldType<?> fieldType) {
        if (!fieldType.isAutonomous()) {
            return Stream.empty();
        }

        if (fieldType.getValueDatatype().isEmpty()) {
            return Stream.empty();
        }

        // Field types bound to a codebook are not offered for sorting, even when they have a value
        // datatype.
        if (fieldType.getCodebook().isPresent()) {
            return Stream.empty();
        }

        return Stream.of(
                FieldTypeSortItem.ofAsc(fieldType),
                FieldTypeSortItem.ofDesc(fieldType)
        );
    }

    @NonNull
    private static Stream<FieldTypeSortItem> getNestedSortFields(FieldType<?> fieldType) {
        // Recursion continues into subfields whether or not the parent itself produced sort items.
        return fieldType.getSubfieldTypes()
                .stream()
                .flatMap(RecursiveFieldTypesToSortFieldsConverter::streamSortFields);
    }
}
