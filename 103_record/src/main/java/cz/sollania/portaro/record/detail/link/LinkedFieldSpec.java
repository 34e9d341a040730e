/*
 * Says what value to take from the target record: a field of a given type, a custom entry subfield
 * by code, the native name, or the native entry subfield.
 */
package cz.sollania.portaro.record.detail.link;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public sealed interface LinkedFieldSpec permits CustomEntrySubfieldLinkedFieldSpec, NativeEntrySubfieldLinkedFieldSpec, NativeNameLinkedFieldSpec, SpecificLinkedFieldSpec {
    @NonNull static LinkedFieldSpec ofSpecific(@NonNull FieldTypeId fieldTypeId) {
        return new SpecificLinkedFieldSpec(fieldTypeId);
    }

    @NonNull static LinkedFieldSpec ofCustomEntrySubfield(@NonNull String entryCustomSubfieldCode) {
        return new CustomEntrySubfieldLinkedFieldSpec(entryCustomSubfieldCode);
    }

    /**
     * These instances carry no data and all compare equal, so a new one per call behaves like a
     * shared one.
     */
    @NonNull static LinkedFieldSpec ofNativeName() {
        return new NativeNameLinkedFieldSpec();
    }

    @NonNull static LinkedFieldSpec ofNativeEntrySubfield() {
        return new NativeEntrySubfieldLinkedFieldSpec();
    }
}
