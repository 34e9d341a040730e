package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictSubfieldMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldHelper;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Emits at most one datafield per item into the field type given for the department; its subfields
 * are filled by the exporters keyed by each subfield's datatype name (the pic) and written under the
 * subfield's export target code.
 */
@AllArgsConstructor
@Slf4j
public class FieldPicConvertingMultipleDatafieldsMarcGenerator<ITEM> implements MultipleDatafieldsMarcGenerator<ITEM> {

    @NonNull
    private final ContextualProvider<Department, @NonNull FieldTypeId> fieldTypeIdProvider;
    @NonNull
    private final RecordFieldTypesLoader recordEditableFieldTypesLoader;
    @NonNull
    private final Map<String, ContextualFunction<ITEM, Department, String>> picToSubfieldExporterMap;

    @NonNull
    @Override
    public List<StrictDatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> items, @NonNull Department currentDepartment) {
        if (items.isEmpty()) {
            return List.of();
        }
        FieldTypeId fieldTypeId = fieldTypeIdProvider.getOn(currentDepartment);
        // A record whose worksheet has no such field gets nothing.
        Optional<EditableFieldType<?>> fieldType = recordEditableFieldTypesLoader.findById(record, fieldTypeId);
        if (fieldType.isEmpty()) {
            return List.of();
        }
        String tag = FieldHelper.fieldCodeToMarc21Tag(fieldTypeId.getCode());
        return items.stream()
                .flatMap(item -> generateSingle(fieldType.get(), tag, item, currentDepartment))
                .toList();
    }

    private Stream<StrictDatafieldMarcDto> generateSingle(@NonNull EditableFieldType<?> fieldType, @NonNull String tag, @NonNull ITEM item, @NonNull Department currentDepartment) {
        List<StrictSubfieldMarcDto> subfields = fieldType.getSubfieldTypes().stream()
                .flatMap(subfieldType -> getSubfield(subfieldType, item, currentDepartment))
                .toList();
        // An item with no exported subfields produces no datafield, not an empty one.
        if (subfields.isEmpty()) {
            return Stream.empty();
        }
        return Stream.of(new StrictDatafieldMarcDto(tag, " ", " ", subfields));
    }

    private Stream<StrictSubfieldMarcDto> getSubfield(@NonNull EditableFieldType<?> subfieldType, @NonNull ITEM item, @NonNull Department currentDepartment) {
        if (subfieldType.getDisplayType() == FieldDisplayType.IGNORED || !subfieldType.getExportSetting().isEnabled()) {
            return Stream.empty();
        }
        String targetCode = subfieldType.getExportSetting().existingTargetFieldTypeId().getCode();
        String pic = subfieldType.getValueDatatypeOrThrow().getName();
        ContextualFunction<ITEM, Department, String> exporter = picToSubfieldExporterMap.get(pic);
        // An unknown pic only skips this subfield with an error log; the rest of the field is still exported.
        if (exporter == null) {
            log.error("Invalid PIC value '{}' in exemplar-related field type {} -> skip generating exported subfield {}", pic, subfieldType, targetCode);
            return Stream.empty();
        }
        String value = exporter.getOn(item, currentDepartment);
        if (value == null) {
            return Stream.empty();
        }
        return Stream.of(new StrictSubfieldMarcDto(targetCode, value));
    }

}
