/*
 * Resolves a fond's entry field type ids. The native id is the fond's configured entry field type
 * id, and a custom id is that same id with its code replaced by the given subfield code.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class DefaultRecordEntryFieldTypeIdResolver implements RecordEntryFieldTypeIdResolver {

    @Override
    @NonNull
    public FieldTypeId getEntryNativeSubfield(@NonNull Fond fond) {
        return fond.existingEntryFieldTypeConfigId();
    }

    @Override
    @NonNull
    public FieldTypeId getEntryCustomSubfield(@NonNull Fond fond, @NonNull String subfieldCode) {
        FieldTypeId nativeEntrySubfieldTypeId = fond.existingEntryFieldTypeConfigId();
        return nativeEntrySubfieldTypeId.withCode(subfieldCode);
    }
}
