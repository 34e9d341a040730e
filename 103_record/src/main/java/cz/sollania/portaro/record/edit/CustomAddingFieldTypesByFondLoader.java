package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Loads ETFs by delegate,
 * and adds custom fields.
 * Allows injecting more Field types that are not originally in the style.
 * Currently works only for topfields (ETF with level 1)
 */

@Slf4j
@AllArgsConstructor
public class CustomAddingFieldTypesByFondLoader implements FieldTypesByFondLoader {

    @NonNull
    private final FieldTypesByFondLoader delegate;

    @NonNull
    private final FieldTypeLoader fieldTypeLoader;

    /**
     * Callback functions providing custom editable fields by fond. One custom EF for each fieldtypeid.
     *  Functions get fond, and the loaded first-level FieldType.
     *  Returns an optional of newly created custom editable fieldtype. If empty, custom ETF is not added!
     */
    @NonNull
    private final Map<FieldTypeId, BiFunction<Fond, FieldType<?>, Optional<EditableFieldType<?>>>> customFieldTypeProviders;

    @Override
    public List<EditableFieldType<?>> getTopfieldTypesByFond(@NonNull Fond fond) {
        // The delegate's list is copied before custom types are appended, so the delegate's own
        // list is never modified.
        List<EditableFieldType<?>> fieldTypes = new ArrayList<>(delegate.getTopfieldTypesByFond(fond));
        // Custom types are appended after the delegate's types, in the key order of the provider
        // map. They are added alongside any delegate type with the same id and do not replace it.
        for (FieldTypeId topfieldTypeId : customFieldTypeProviders.keySet()) {
            Optional<EditableFieldType<?>> editableFieldType = loadCustomFieldType(fond, topfieldTypeId);
            // when empty -> the provider decided not to add the custom field type
            editableFieldType.ifPresent(fieldTypes::add);
        }
        return fieldTypes;
    }

    @Override
    public <RET extends EditableFieldType<?>> RET findTopfieldTypeByFondAndId(@NonNull Fond fond, @NonNull FieldTypeId topfieldTypeId, @NonNull WhenMissing<RET> whenMissing) {
        // Only level-1 ids are accepted; deeper ids fail the assertion before any lookup.
        Assert.isTrue(topfieldTypeId.getLevel() == 1, () -> "FieldTypeId " + topfieldTypeId + " is not topfield!");
        // For an id with a provider, the delegate is never consulted; if the provider returns
        // empty, whenMissing decides, even if the delegate has that type.
        if (customFieldTypeProviders.containsKey(topfieldTypeId)) {
            Optional<EditableFieldType<?>> actual = loadCustomFieldType(fond, topfieldTypeId);
            if (actual.isPresent()) {
                // Unchecked cast: the caller's RET must match what the provider builds, or a
                // ClassCastException occurs at the caller.
                return (RET) actual.get();
            } else {
                return whenMissing.onMissing(fond, topfieldTypeId);
            }
        } else {
            return delegate.findTopfieldTypeByFondAndId(fond, topfieldTypeId, whenMissing);
        }
    }

    /**
     * Builds the custom field type by the provider registered for the given id
     */
    private Optional<EditableFieldType<?>> loadCustomFieldType(@NonNull Fond fond, @NonNull FieldTypeId topfieldTypeId) {
        // The base field type is loaded first and passed to the provider; the provider is called
        // again on every lookup and its result is not cached.
        FieldType<?> fieldType = fieldTypeLoader.getTopfieldTypeById(topfieldTypeId);
        BiFunction<Fond, FieldType<?>, Optional<EditableFieldType<?>>> provider = customFieldTypeProviders.get(topfieldTypeId);
        return provider.apply(fond, fieldType);
    }
}
