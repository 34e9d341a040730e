/*
 * Converts field types that have no defined settings into editable field types with unknown
 * settings for one fond. Each conversion first asks the provider for the current disablement state
 * and throws when fonded unknown types are disabled. Subfields are converted recursively through
 * this converter. The converter attached to each result is a new instance with the same fond and
 * provider, so the check runs at every nesting level.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.UnknownFieldTypeDisablementState;
import cz.sollania.portaro.record.fond.Fond;

import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class TypeToUnknownEditableConverter implements Function<FieldType<?>, EditableFieldType<?>> {

    @NonNull private final Fond fond;
    @NonNull private final Provider<@NonNull UnknownFieldTypeDisablementState>
        unknownFieldTypeDisablementStateProvider;

    public static @NonNull TypeToUnknownEditableConverter create(
        @NonNull Fond fond,
        Provider<@NonNull UnknownFieldTypeDisablementState> unknownFieldTypeDisablementStateProvider
    ) {
        return new TypeToUnknownEditableConverter(
            fond,
            unknownFieldTypeDisablementStateProvider
        );
    }

    @Override
    public EditableFieldType<?> apply(FieldType<?> subfieldType) {
        // The state is read on each call rather than once at construction, so a change in the
        // provided state applies to later conversions, nested ones included.
        if (unknownFieldTypeDisablementStateProvider.get().isFondedFieldTypeDisabled()) {
            throw new IllegalStateException(
                "Cannot create fonded field type " +
                    subfieldType.getFieldTypeId() +
                    ", because is not defined (in styly table) and unknown field type creation is forbidden"
            );
        }

        // No settings lookup is done here, so every type converted by this class is marked
        // unknown.
        FieldSettings setting = FieldSettings.unknown();

        return new EditableFieldType<>(
            subfieldType,
            fond,
            setting,
            SubfieldTypesConstructor.constructSubfieldTypes(subfieldType, this),
            create(
                fond,
                unknownFieldTypeDisablementStateProvider
            )
        );
    }
}
