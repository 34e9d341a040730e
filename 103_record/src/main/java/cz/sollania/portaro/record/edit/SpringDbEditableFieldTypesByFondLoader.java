/*
 * Builds and caches, per fond, a sorted list of editable topfield types derived from the fond's
 * field settings. getTopfieldTypesByFond fills the concurrent map on first request through
 * loadStyl. loadStyl splits the settings into level-1 topfield settings and subfield settings,
 * turns each topfield into an EditableFieldType whose subfields are converted with those subfield
 * settings, and sorts the topfields by id. findTopfieldTypeByFondAndId searches the cached list
 * and, when nothing matches, either builds an unknown type or hands off to the WhenMissing
 * strategy. clearCache empties the map, so the next request reloads the settings.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeLoader;
import cz.sollania.portaro.record.detail.UnknownFieldTypeFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@Slf4j
@RequiredArgsConstructor
public class SpringDbEditableFieldTypesByFondLoader
        implements FieldTypesByFondLoader, CacheCleaner {

    @NonNull
    private final FondedFieldSettingLoader fondedFieldSettingLoader;

    @NonNull
    private final FieldTypeLoader fieldTypeLoader;

    @NonNull
    private final UnknownFieldTypeFactory unknownFieldTypeFactory;

    /**
     * Keyed by Fond, so cache hits depend on Fond equality; each value is an unmodifiable list
     * shared by all callers.
     */
    @NonNull
    private final Map<Fond, List<EditableFieldType<?>>> map = new ConcurrentHashMap<>();

    @Override
    public List<EditableFieldType<?>> getTopfieldTypesByFond(@NonNull Fond fond) {
        // computeIfAbsent runs loadStyl only when the fond has no entry yet, and if loadStyl
        // throws, no entry is stored.
        List<EditableFieldType<?>> fieldTypesByFond = this.map.computeIfAbsent(fond, this::loadStyl);
        log.debug("Loaded field types (style) for fond {}: {}", fond, fieldTypesByFond);

        return fieldTypesByFond;
    }

    @Override
    public <RET extends EditableFieldType<?>> RET findTopfieldTypeByFondAndId(@NonNull Fond fond,
                                                                              @NonNull FieldTypeId topfieldId,
                                                                              @NonNull WhenMissing<RET> whenMissing) {
        // Only level-1 ids are accepted; a subfield id makes Assert throw
        // IllegalArgumentException.
        Assert.isTrue(topfieldId.getLevel() == 1, () -> "FieldTypeId " + topfieldId + " is not topfield!");

        // Topfields are matched by the string form of the id.
        EditableFieldType<?> actual = ListUtil.getByIdOrNull(getTopfieldTypesByFond(fond), topfieldId.toString());
        // The cast is unchecked, so a caller that expects the wrong RET type fails with
        // ClassCastException at its own assignment.
        if (actual != null) return (RET) actual;

        // CREATE_UNKNOWN is handled here instead of through onMissing: it wraps the plain topfield
        // type with EditableFieldType.ofUnknown for this fond.
        if (whenMissing == WhenMissing.CREATE_UNKNOWN) {
            FieldType topfieldTypeById = this.fieldTypeLoader.getTopfieldTypeById(topfieldId);
            EditableFieldType<?> unknownFieldType = EditableFieldType.ofUnknown(
                    topfieldTypeById,
                    fond,
                    this.unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)
            );

            return (RET) unknownFieldType;
        }

        return whenMissing.onMissing(fond, topfieldId);
    }

    private List<EditableFieldType<?>> loadStyl(@NonNull Fond fond) {
        Map<FieldTypeId, FieldSettings> settings = this.fondedFieldSettingLoader.getFieldTypedByEffectiveFond(fond);

        // Every non-topfield setting goes to one converter, which receives them as a map keyed by
        // type id.
        Map<FieldTypeId, FieldSettings> typeIdToEditableSubfieldSettingMap = settings.entrySet()
                .stream()
                .filter(dto -> dto.getKey().getLevel() != 1)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        SubfieldTypeToEditableConverter editableSubfieldTypeConverter = new SubfieldTypeToEditableConverter(
                fond,
                this.unknownFieldTypeFactory,
                typeIdToEditableSubfieldSettingMap
        );

        return settings.entrySet()
                .stream()
                .filter(dto -> dto.getKey().getLevel() == 1)
                .sorted(Map.Entry.comparingByKey(FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER))
                .map(entry -> mapTopfieldType(entry.getKey(), entry.getValue(), fond, editableSubfieldTypeConverter))
                .collect(Collectors.toUnmodifiableList());
    }

    private EditableFieldType<?> mapTopfieldType(@NonNull FieldTypeId originalFieldTypeId,
                                                 @NonNull FieldSettings settings,
                                                 @NonNull Fond fond,
                                                 SubfieldTypeToEditableConverter editableSubfieldTypeConverter) {
        FieldType<?> originalFieldType = this.fieldTypeLoader.getTopfieldTypeById(originalFieldTypeId);
        return new EditableFieldType<>(
                originalFieldType,
                fond,
                settings,
                SubfieldTypesConstructor.constructSubfieldTypes(originalFieldType, editableSubfieldTypeConverter),
                this.unknownFieldTypeFactory.createUnknownEditableSubfieldTypesConverter(fond)
        );
    }

    /**
     * Entries already handed out stay valid; only later calls see reloaded settings.
     */
    public void clearCache() {
        this.map.clear();
    }
}
