/*
 * Builds at most one datafield per exemplar item from the record's editable field types. For each
 * item it looks up the datafield type whose number fieldNumberProvider supplies. Each of that
 * type's subfield types is then turned into a subfield by an exporter function chosen by the
 * datatype name in picToSubfieldExporterMap, using the export setting's target code. Items whose
 * field type is missing or whose subfields all drop out produce nothing, and indicators are always
 * blank.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.SubfieldMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldExportSetting;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldDisplayType;
import cz.sollania.portaro.record.edit.RecordFieldTypesLoader;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class FieldPicLoadingMultipleDatafieldsMarcGenerator<ITEM> implements MultipleDatafieldsMarcGenerator<ITEM> {

    @NonNull
    private final Supplier<@NonNull String> fieldNumberProvider;
    @NonNull
    private final RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader;
    /**
     * The keys are datatype names, and each function extracts one subfield value from an item. A
     * null return means the subfield is omitted.
     */
    @NonNull
    private final Map<String, Function<ITEM, String>> picToSubfieldExporterMap;

    @NonNull
    @Override
    public List<DatafieldMarcDto> generate(@NonNull Record record, @NonNull List<ITEM> exemplars, @NonNull Department currentDepartment) {
        // The results of all items are flattened in item order, so two items yield two separate
        // datafields with the same tag.
        return exemplars.stream()
            .flatMap(exemplar -> generateSingle(record, exemplar))
            .toList();
    }

    @NonNull
    public Stream<DatafieldMarcDto> generateSingle(@NonNull Record record, @NonNull ITEM exemplar) {
        // The lookup is repeated for each item. The provider is called again when the DTO is
        // built, so the lookup and the tag match only if both calls return the same string.
        Optional<? extends EditableFieldType> exemplarDatafieldType = recordEditableFieldTypesLoader.findById(
            record,
            FieldTypeId.docField(fieldNumberProvider.get())
        );
        if (exemplarDatafieldType.isEmpty()) {
            return Stream.empty();
        }

        List<SubfieldMarcDto> marcSubfields = exemplarDatafieldType.get().getSubfieldTypes().stream()
            .flatMap(fieldType -> getExemplarSubfield(fieldType, exemplar))
            .toList();
        // A datafield without subfields is never emitted.
        if (marcSubfields.isEmpty()) {
            return Stream.empty();
        }

        return Stream.of(new DatafieldMarcDto(
            fieldNumberProvider.get(),
            ' ',
            ' ',
            marcSubfields
        ));
    }

    private Stream<SubfieldMarcDto> getExemplarSubfield(@NonNull EditableFieldType fieldType, @NonNull ITEM exemplar) {
        // Types shown as FieldDisplayType.VYPNUTO are skipped before their export setting is even
        // read.
        if (fieldType.getDisplayType() == FieldDisplayType.VYPNUTO) {
            return Stream.empty();
        }

        FieldExportSetting exportSetting = fieldType.getExportSetting();
        if (!exportSetting.isEnabled()) {
            return Stream.empty();
        }

        // The subfield code comes from the export target, not from the source field type's own
        // code.
        String targetCode = exportSetting.getTargetFieldTypeId().getCode();
        // getDatatypeOrThrow throws when the type has no datatype, which aborts the whole generate
        // call rather than skipping the subfield.
        Function<ITEM, String> exporter = picToSubfieldExporterMap.get(fieldType.getDatatypeOrThrow().getName());
        if (exporter == null) {
            // An unmapped datatype skips only this subfield and the others are still exported. The
            // message is built with String.formatted, not with logger placeholders.
            log.error(
                "Invalid PIC value '%s' in exemplar-related field type %s -> skip generating exported subfield %s".formatted(
                    fieldType.getDatatypeOrThrow(),
                    fieldType,
                    targetCode
                )
            );
            return Stream.empty();
        }

        String value = exporter.apply(exemplar);
        // Only null omits the subfield; an empty string is still exported as an empty subfield.
        if (value == null) {
            return Stream.empty();
        }

        return Stream.of(new SubfieldMarcDto(targetCode, value));
    }

}
