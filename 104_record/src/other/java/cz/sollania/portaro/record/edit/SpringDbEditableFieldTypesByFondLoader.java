/*
 * Builds, for each fond, the list of editable field types from that fond's style rows and keeps it
 * in a concurrent map until clearCache empties it. Rows at level 2 become top-level field types
 * sorted with Ordered.COMPARATOR, and rows at level 3 become subfield settings attached to their
 * parent field. For each top-level row the real field type is loaded by id. A datafield is wrapped
 * with its subfield settings and the editor loader, and any other type is wrapped with an editor
 * resolved right away.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.Ordered;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.form.editor2.ValueEditor;
import cz.sollania.portaro.record.detail.DatafieldType;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.dflt.DefaultFieldValueResolver;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class SpringDbEditableFieldTypesByFondLoader implements FieldTypesByFondLoader<EditableFieldType>, CacheCleaner {

    @NonNull
    private final SpringDbRichEditableFieldTypeDtoByFondLoader editableFieldTypeDtoByFondLoader;

    @NonNull
    private final ByIdLoadable<FieldType, FieldTypeId> topfieldTypeLoader;

    @NonNull
    private final ValueEditorByFieldTypeLoader valueEditorByFieldTypeLoader;

    @NonNull
    private final DefaultFieldValueResolver defaultFieldValueResolver;

    /**
     * The map is keyed by Fond, so lookups rely on Fond's equals and hashCode. Entries stay until
     * clearCache.
     */
    @NonNull
    private final Map<Fond, List<EditableFieldType>> map = new ConcurrentHashMap<>();

    @Override
    public List<EditableFieldType> getFieldTypesByFond(@NonNull Fond fond) {
        // Only the first call for a fond reaches the database, and later calls return the same
        // stored list.
        List<EditableFieldType> fieldTypesByFond = map.computeIfAbsent(fond, this::loadStyl);
        log.debug("Loaded field types (style) for fond {}: {}", fond, fieldTypesByFond);
        return fieldTypesByFond;
    }

    private List<EditableFieldType> loadStyl(Fond fond) {

        List<RichEditableFieldTypeDto> dtos = editableFieldTypeDtoByFondLoader.loadStyl(fond);

        // Subfield rows are selected once and handed to every top field. Each top field then picks
        // out its own children by parent id.
        List<RichEditableFieldTypeDto> subDtos = ListUtil.filter(dtos, dto -> dto.getFieldTypeId().getLevel() == 3);

        return dtos.stream()
                .filter(dto -> dto.getFieldTypeId().getLevel() == 2)
                .sorted(Ordered.COMPARATOR)
                .map(topDto -> mapTopfieldType(topDto, subDtos))
                .toList();

    }

    private EditableFieldType mapTopfieldType(RichEditableFieldTypeDto topDto, List<RichEditableFieldTypeDto> allSubDtos) {
        FieldType originalFieldType = topfieldTypeLoader.getById(topDto.getFieldTypeId());
        if(originalFieldType instanceof DatafieldType)
            return mapDatafieldType(topDto, allSubDtos, (DatafieldType) originalFieldType);
        else {
            ValueEditor<?, ?, ?> editor = valueEditorByFieldTypeLoader.getEditor(originalFieldType);
            return new EditableFieldTypeProxy(originalFieldType, defaultFieldValueResolver, topDto.getFieldDisplayType(), editor);
        }
    }

    private EditableDatafieldTypeProxy mapDatafieldType(RichEditableFieldTypeDto topDto, List<RichEditableFieldTypeDto> allSubDtos, DatafieldType originalFieldType) {
        Map<FieldTypeId, EditableSubfieldSetting> editableSubfieldSettings = allSubDtos.stream()
                .filter(subDto -> subDto.getFieldTypeId().getParent().equals(topDto.getFieldTypeId()))
                .collect(Collectors.toMap(RichEditableFieldTypeDto::getFieldTypeId, this::mapEditableSubfieldSetting));
        return new EditableDatafieldTypeProxy(originalFieldType, topDto.getFieldDisplayType(), editableSubfieldSettings, valueEditorByFieldTypeLoader, defaultFieldValueResolver);
    }

    private EditableSubfieldSetting mapEditableSubfieldSetting(RichEditableFieldTypeDto subDto) {
        return new EditableSubfieldSetting(subDto.getFieldDisplayType(), subDto.isEntryElement(), subDto.getOrder());
    }

    @Override
    public void clearCache() {
        map.clear();
    }
}
