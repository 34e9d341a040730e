/*
 * Stores a typed query value under a dynamic field name. It loads the FieldTypeSearchField for the
 * name, requires exactly one raw string, converts it with the field's logical datatype, and sets
 * it in the params under a property whose id and name are the full field name.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.function.TriConsumer;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.commons.property.SimpleProperty;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class PrefixedFieldSetter implements TriConsumer<String, MapBackedParams, List<@Nullable String>> {

    @NonNull private final ByIdLoadable<FieldTypeSearchField, String> fieldTypeSearchFieldLoader;
    @NonNull private final DatatypableStringConverter datatypableStringConverter;

    @Override
    public void accept(String prefixedSuffixedSearchFieldName, MapBackedParams params, List<@Nullable String> queryValues) {
        FieldTypeSearchField searchField = fieldTypeSearchFieldLoader.getById(prefixedSuffixedSearchFieldName);

        FieldType<?> fieldType = searchField.fieldType();
        // The property is labelled with the field type's text, while its id and name remain the
        // full field name.
        Property<Object> property = SimpleProperty.ofSameIdAndName(prefixedSuffixedSearchFieldName, fieldType.getText());
        Object convertedValue = convertSingleValueOrThrow(queryValues, searchField);

        params.set(property, convertedValue);
    }

    private @Nullable Object convertSingleValueOrThrow(List<@Nullable String> queryValues, FieldTypeSearchField searchField) {
        // The count is checked before reading the first element; if an empty list got past the
        // check, getFirst would throw NoSuchElementException.
        MoreThanOneItemFoundException.check(queryValues.size(), String.class, "single scalar query value");

        String singleValue = queryValues.getFirst();
        // The logical datatype is used, so a link or origin value is converted as a record header
        // rather than as a UUID.
        return datatypableStringConverter.convertFromString(singleValue, searchField.logicalIndexedValueDatatype());
    }
}
