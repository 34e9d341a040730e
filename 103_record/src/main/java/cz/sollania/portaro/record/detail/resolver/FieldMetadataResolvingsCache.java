/*
 * Keeps one FieldMetadataResolving per editable field type in a ConcurrentHashMap, so repeated
 * lookups of a type share the same state. CacheCleaner lets the whole map be emptied.
 */
package cz.sollania.portaro.record.detail.resolver;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.record.edit.EditableFieldType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.NonNull;

public final class FieldMetadataResolvingsCache implements CacheCleaner {
    @NonNull
    private final Map<EditableFieldType<?>, FieldMetadataResolving> map = new ConcurrentHashMap<>();

    /**
     * computeIfAbsent creates the entry atomically, so concurrent callers with equal field types
     * get the same instance.
     */
    public FieldMetadataResolving getOrCreate(@NonNull EditableFieldType<?> fieldType) {
        return map.computeIfAbsent(fieldType, type -> FieldMetadataResolving.create(fieldType));
    }

    @Override
    public void clearCache() {
        // After this, the next getOrCreate for any type yields a fresh INITIAL resolving.
        map.clear();
    }
}
