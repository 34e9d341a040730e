/*
 * Builds CREATE TABLE SQL for a table name by resolving the exportable record class registered for
 * it and handing that class to the annotation-based generator.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ClickhouseSqlDefinitionGenerator {

    @NonNull private final DispatchingRecordToExportableRegistrar converter;

    public String generate(String tableName) {
        // Throws when no class is registered for the name, so an unknown table produces no SQL.
        Class<? extends ExportableRecord> clazz = converter.getClassByTableNameOrThrow(tableName);
        return AnnotationExportClickhouseSqlGenerator.generateCreateTableSql(clazz);
    }
}
