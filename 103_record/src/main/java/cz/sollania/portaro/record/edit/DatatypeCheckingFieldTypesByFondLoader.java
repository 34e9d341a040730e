/*
 * Decorates another fond-based field type loader by passing each loaded top field type and its
 * direct subfield types through a datatype checker before returning them. Loading and missing-type
 * handling come from the delegate unchanged.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.resolver.DatatypeChecker;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class DatatypeCheckingFieldTypesByFondLoader implements FieldTypesByFondLoader {

    @NonNull
    private final FieldTypesByFondLoader delegate;
    @NonNull
    private final DatatypeChecker checker;

    @Override
    public List<EditableFieldType<?>> getTopfieldTypesByFond(@NonNull Fond fond) {
        // Copying into a new list means the returned list is not the delegate's own instance. Top
        // field types are checked first, then the subfield types one level below them.
        List<EditableFieldType<?>> fieldTypes = new ArrayList<>(delegate.getTopfieldTypesByFond(fond));

        fieldTypes.forEach(checker::check);
        fieldTypes.stream()
                .flatMap(fieldType -> fieldType.getSubfieldTypes().stream())
                .forEach(checker::check);
        return fieldTypes;
    }

    @Override
    public <RET extends EditableFieldType<?>> RET findTopfieldTypeByFondAndId(@NonNull Fond fond,
                                                                              @NonNull FieldTypeId topfieldId,
                                                                              @NonNull WhenMissing<RET> whenMissing) {

        RET topfieldTypeByFondAndId = delegate.findTopfieldTypeByFondAndId(fond, topfieldId, whenMissing);
        // A null result, which depends on what whenMissing produces, is returned without any
        // checking, and so is a type whose name is exactly "Unknown field".
        if (topfieldTypeByFondAndId == null || topfieldTypeByFondAndId.getName().equals("Unknown field")) {
            return topfieldTypeByFondAndId;
        }

        checker.check(topfieldTypeByFondAndId);
        topfieldTypeByFondAndId.getSubfieldTypes().forEach(checker::check);
        return topfieldTypeByFondAndId;
    }

}
