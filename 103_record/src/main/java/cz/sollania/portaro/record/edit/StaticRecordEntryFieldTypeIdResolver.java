/*
 * Keeps a fond-to-field-type-id map filled by chained with calls. The native lookup returns the
 * stored id as it is, and the custom lookup derives an id by applying the requested subfield code
 * to it.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class StaticRecordEntryFieldTypeIdResolver implements RecordEntryFieldTypeIdResolver {

    @NonNull private final Map<Fond, FieldTypeId> entryElements = new HashMap<>();

    /**
     * A second call for the same fond replaces the earlier id. Returning this lets registrations
     * be chained.
     */
    public StaticRecordEntryFieldTypeIdResolver with(Fond fond, FieldTypeId entryFieldTypeId) {
        entryElements.put(fond, entryFieldTypeId);
        return this;
    }

    @Override
    public @NonNull FieldTypeId getEntryNativeSubfield(@NonNull Fond fond) {
        return entryElements.get(fond);
    }

    @Override
    public @NonNull FieldTypeId getEntryCustomSubfield(@NonNull Fond fond, @NonNull String subfieldCode) {
        // If no id was registered for the fond, get yields null and this call throws a
        // NullPointerException.
        return entryElements.get(fond).withCode(subfieldCode);
    }
}
