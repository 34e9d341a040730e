/*
 * Lets string ids be used wherever a ByIdLoadable keyed by String is expected, by parsing the
 * string with FieldTypeId.parse (old prefixes included) and delegating to the wrapped loader.
 * Parse failures propagate as IllegalArgumentException before the loader is called.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class FieldTypeLoaderByStringIdAdapter implements ByIdLoadable<FieldType<?>, String> {
    @NonNull
    private final FieldTypeLoader fieldTypeLoader;

    @Override
    public FieldType<?> getById(@NonNull String fieldTypeId) {
        var id = FieldTypeId.parse(fieldTypeId);
        return fieldTypeLoader.getById(id);
    }
}
