/*
 * Turns a field type into an editable field type for one fond, taking its settings from a map
 * keyed by field type id. Subfields are converted recursively by passing this converter to
 * SubfieldTypesConstructor, so nested subfields use the same map and fond. Subfields missing from
 * a type are left to the converter the unknown field type factory builds. If the map has no entry,
 * codes ind1 and ind2 get fixed always-visible orders and every other code gets unknown settings.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.UnknownFieldTypeFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Map;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class SubfieldTypeToEditableConverter implements Function<FieldType<?>, EditableFieldType<?>> {

    @NonNull private final Fond fond;
    @NonNull private final UnknownFieldTypeFactory unknownFieldTypeFactory;
    @NonNull private final Map<FieldTypeId, FieldSettings> typeIdToEditableSubfieldSettingMap;

    /**
     * With an empty map every lookup misses, so only the indicator and unknown fallbacks can
     * apply.
     */
    public static @NonNull SubfieldTypeToEditableConverter createEmpty(
        @NonNull Fond fond,
        @NonNull UnknownFieldTypeFactory unknownFieldTypeFactory
    ) {
        return new SubfieldTypeToEditableConverter(
            fond,
            unknownFieldTypeFactory,
            Map.of()
        );
    }

    @Override
    public EditableFieldType<?> apply(FieldType<?> subfieldType) {
        FieldSettings setting = getEditableSubfieldSetting(subfieldType);

        // Passing this as the converter sends each nested subfield back through apply, so the
        // recursion ends only at types without subfield types.
        return new EditableFieldType<>(
            subfieldType,
            fond,
            setting,
            SubfieldTypesConstructor.constructSubfieldTypes(subfieldType, this),
            unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)
        );
    }

    private FieldSettings getEditableSubfieldSetting(FieldType<?> subfieldType) {
        FieldSettings definedSettings = typeIdToEditableSubfieldSettingMap.get(subfieldType.getFieldTypeId());

        // An explicit setting wins even for ind1 and ind2, so the map can override the indicator
        // defaults.
        if (definedSettings != null) {
            return definedSettings;
        }

        // indicators without explicit settings are always visible
        if (subfieldType.getCode().equals("ind1")) {
            return FieldSettings.ofAlwaysVisible(FieldSettings.IND_1_ORDER);
        }

        if (subfieldType.getCode().equals("ind2")) {
            return FieldSettings.ofAlwaysVisible(FieldSettings.IND_2_ORDER);
        }

        return FieldSettings.unknown();
    }
}
