/*
 * Turns a stored record_export_filter entity into a RecordExport. Plain columns are copied as they
 * are, and each comma-separated id column is expanded through its injected converter. A null or
 * blank column becomes null, not an empty list, so "no limit" is kept through the conversion.
 * Forbidden record ids are parsed inline: the string is split on commas, and each part is trimmed
 * and read as a UUID.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Row of record_export_filter to the export; the id lists are comma separated, an empty column
 * means no limit.
 */
@RequiredArgsConstructor
public class EntityToRecordExportConverter implements Converter<RecordExportFilterEntity, RecordExport> {

    @NonNull private final Converter<String, List<RecordOperationType>> recordOperationTypesConverter;
    @NonNull private final Converter<String, List<Fond>> fondsConverter;
    @NonNull private final Converter<String, List<Department>> departmentsConverter;

    @Override
    public RecordExport convert(@NonNull RecordExportFilterEntity entity) {
        // One malformed forbidden id makes UUID.fromString throw IllegalArgumentException, which
        // fails the whole conversion.
        return new RecordExport(
                entity.getId(),
                entity.getOaiSetId(),
                entity.getOaiSetName(),
                convertNullable(entity.getRootDepartmentIds(), departmentsConverter),
                convertNullable(entity.getFondIds(), fondsConverter),
                convertNullable(entity.getRecordOperationTypeIds(), recordOperationTypesConverter),
                entity.getWithPerio(),
                entity.getWithNonperio(),
                entity.getWithNonexemplared(),
                convertNullable(entity.getForbiddenRecordIds(), ids -> ListUtil.convert(List.of(ids.split(",")), id -> UUID.fromString(id.trim()))),
                entity.getSqlClause()
        );
    }

    /**
     * Blank strings count as null, so the converters never receive an empty or whitespace-only
     * string.
     */
    private static <E> @Nullable List<E> convertNullable(@Nullable String ids, @NonNull Converter<String, List<E>> converter) {
        return ids == null || ids.isBlank() ? null : converter.convert(ids);
    }
}
