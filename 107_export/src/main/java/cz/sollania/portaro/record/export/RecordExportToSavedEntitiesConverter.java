/*
 * Turns a RecordExport into the record_export_filter entity to be stored, writing each list of ids
 * as one comma-separated string. Null lists of operation types, fonds and forbidden records stay
 * null. A null list of root departments is replaced with a one-item list holding the department
 * from the root provider.
 */
package cz.sollania.portaro.record.export;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * The export to its row of record_export_filter; an export without root departments is saved
 * with the root department, whose subtree is every department.
 */
@RequiredArgsConstructor
public class RecordExportToSavedEntitiesConverter implements Converter<RecordExport, RecordExportFilterEntity> {

    @NonNull private final Provider<Department> rootDepartmentProvider;

    @Override
    public RecordExportFilterEntity convert(@NonNull RecordExport export) {
        List<Department> rootDepartments = Objects.requireNonNullElseGet(export.getRootDepartments(), () -> List.of(rootDepartmentProvider.get()));
        return new RecordExportFilterEntity(
                export.getId(),
                export.getOaiSetId(),
                export.getOaiSetName(),
                joinIds(ListUtil.getListOfIdsNullable(export.getRecordOperationTypes())),
                joinIds(ListUtil.getListOfIdsNullable(export.getFonds())),
                joinIds(ListUtil.getListOfIds(rootDepartments)),
                export.getWithPerio(),
                export.getWithNonperio(),
                export.getWithNonexemplared(),
                joinIds(export.getForbiddenRecordIds()),
                export.getSqlClause()
        );
    }

    private static @Nullable String joinIds(@Nullable List<?> ids) {
        // Each id is written with String.valueOf and joined with commas and no spaces, so ids 3
        // and 7 give "3,7". An empty list gives an empty string, which the reverse conversion
        // reads as no limit.
        return ids == null ? null : ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }
}
