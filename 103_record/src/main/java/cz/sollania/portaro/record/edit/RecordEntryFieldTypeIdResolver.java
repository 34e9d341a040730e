/*
 * Resolves which field type id holds a fond's entry subfields. Implementations supply the native
 * and custom subfield lookups, and the defaults build on them. getLinkedFieldType picks a type
 * according to the kind of LinkedFieldSpec. The two map builders apply the native lookup to a
 * filtered, de-duplicated set of fonds.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypes;
import cz.sollania.portaro.record.detail.link.CustomEntrySubfieldLinkedFieldSpec;
import cz.sollania.portaro.record.detail.link.LinkedFieldSpec;
import cz.sollania.portaro.record.detail.link.NativeEntrySubfieldLinkedFieldSpec;
import cz.sollania.portaro.record.detail.link.NativeNameLinkedFieldSpec;
import cz.sollania.portaro.record.detail.link.SpecificLinkedFieldSpec;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

public interface RecordEntryFieldTypeIdResolver {

    /**
     * Returns empty for a fond without an entry field type, so getEntryNativeSubfield is only
     * called for fonds that have one.
     */
    @NonNull
    default Optional<FieldTypeId> getEntryNativeSubfieldOpt(@NonNull Fond fond) {
        if (!fond.hasEntryFieldType()) {
            return Optional.empty();
        }
        return Optional.of(getEntryNativeSubfield(fond));
    }

    @NonNull
    FieldTypeId getEntryNativeSubfield(@NonNull Fond fond);

    @NonNull
    FieldTypeId getEntryCustomSubfield(@NonNull Fond fond, @NonNull String subfieldCode);

    /**
     * The pattern switch has no default, so it compiles only while these four cases cover every
     * permitted LinkedFieldSpec subtype; adding a subtype means adding a case here.
     */
    @NonNull
    default FieldTypeId getLinkedFieldType(@NonNull Fond fond, @NonNull LinkedFieldSpec linkedFieldSpec) {
        return switch (linkedFieldSpec) {
            case NativeNameLinkedFieldSpec _ ->
                FieldTypes.NATIVE_NAME_FIELD_TYPE_ID;
            case NativeEntrySubfieldLinkedFieldSpec _ ->
                getEntryNativeSubfield(fond);
            case CustomEntrySubfieldLinkedFieldSpec customEntrySubfieldLinkedFieldSpec ->
                getEntryCustomSubfield(fond, customEntrySubfieldLinkedFieldSpec.customEntrySubfieldCode());
            case SpecificLinkedFieldSpec specificLinkedFieldSpec ->
                specificLinkedFieldSpec.targetFieldTypeId();
        };
    }

    /**
     * Keys are the recordable fonds. distinct() is needed because Collectors.toMap throws
     * IllegalStateException on a duplicate key, for example the same fond listed twice.
     */
    @NonNull
    default Map<Fond, FieldTypeId> getRecordableFondEntryNativeSubfieldTypes(@NonNull Collection<Fond> fonds) {
        return fonds.stream()
                .filter(Fond::isRecordable)
                .distinct()
                .collect(Collectors.toMap(
                    Function.identity(),
                    RecordEntryFieldTypeIdResolver.this::getEntryNativeSubfield));
    }

    /**
     * Filters on hasEntryFieldType, the same test getEntryNativeSubfieldOpt uses, and
     * de-duplicates for the same toMap reason.
     */
    @NonNull
    default Map<Fond, FieldTypeId> getFondEntryNativeSubfieldTypes(@NonNull Collection<Fond> fonds) {
        return fonds.stream()
                .filter(Fond::hasEntryFieldType)
                .distinct()
                .collect(Collectors.toMap(
                    Function.identity(),
                    RecordEntryFieldTypeIdResolver.this::getEntryNativeSubfield));
    }
}
