package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.record.export.exportable.ExportColumn;
import cz.sollania.portaro.record.export.exportable.ExportUtil;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;

import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.stream.Collectors;

public class AnnotationExportClickhouseSqlGenerator {

    /**
     * Generates a ClickHouse `CREATE TABLE` definition for a given record type.
     * <p>
     * Uses Java reflection to inspect the {@code type}'s `RecordComponent`s and maps
     * them based on corresponding annotations to generate a full SQL `CREATE TABLE`
     * definition using the {@code ReplacingMergeTree} engine.
     * <p>
     * The method ensures:
     * - Each record component corresponds to a column in the table;
     * - Types are mapped to valid ClickHouse types;
     * - A `lastModificationDate` column is used as the replacing key;
     * - A `recordId` column is used as the ordering key for deduplication.
     *
     * @param type the record type to use for generating the table SQL
     * @return the SQL `CREATE TABLE` string
     */
    public static String generateCreateTableSql(Class<? extends ExportableRecord> type) {
        // The table name comes from ExportUtil; column names below are the record component names
        // converted with ExportUtil.toSnakeCase, so lastModificationDate becomes the engine
        // argument in snake case.
        String tableName = ExportUtil.tableNameFromExportable(type);
        RecordComponent[] components = type.getRecordComponents();

        // Components are mapped in declaration order, so the column order follows the record
        // header. Any component without @ExportColumn or with an unmapped type aborts the whole
        // statement.
        String columns = Arrays.stream(components)
                .map(AnnotationExportClickhouseSqlGenerator::columnDefinition)
                .collect(Collectors.joining(",\n    "));

        // The filter and map return the literal name; the stream only checks that the component
        // exists and throws IllegalArgumentException if it does not.
        String modColumn = Arrays.stream(components)
                .filter(c -> c.getName().equals("lastModificationDate"))
                .findFirst()
                .map(RecordComponent::getName)
                .orElseThrow(() -> new IllegalArgumentException("Missing 'lastModificationDate' component – required for ReplacingMergeTree?\n"));

        String idColumn = Arrays.stream(components)
                .filter(c -> c.getName().equals("recordId"))
                .findFirst()
                .map(RecordComponent::getName)
                .orElseThrow(() -> new IllegalArgumentException("Missing 'recordId' component – required for ORDER BY?\n"));

        // ReplacingMergeTree keeps, per ORDER BY key, the row with the greatest version column, so
        // several rows for one recordId collapse to the latest lastModificationDate once parts are
        // merged.
        return """
                CREATE TABLE %s
                (
                    %s
                )
                ENGINE = ReplacingMergeTree(%s)
                ORDER BY %s
                SETTINGS min_age_to_force_merge_seconds = 10;
                """.formatted(
                tableName,
                columns,
                ExportUtil.toSnakeCase(modColumn),
                ExportUtil.toSnakeCase(idColumn)
        );
    }

    private static String columnDefinition(RecordComponent component) {
        ExportColumn ann = component.getAnnotation(ExportColumn.class);
        if (ann == null) {
            throw new IllegalStateException("Missing @ExportColumn on: " + component.getName());
        }

        String name = ExportUtil.toSnakeCase(component.getName());
        String type = mapJavaTypeToClickhouse(component.getType());
        return name + " " + type;
    }

    /**
     * Matching is on the fully qualified class name, so subclasses or other numeric types fall to
     * the default and throw. Instant and LocalDateTime share DateTime, and BigDecimal is fixed at
     * 18 digits with 2 after the point.
     */
    private static String mapJavaTypeToClickhouse(Class<?> type) {
        return switch (type.getName()) {
            case "java.lang.String" -> "String";
            case "java.util.UUID" -> "UUID";
            case "java.time.Instant", "java.time.LocalDateTime" -> "DateTime";
            case "java.time.LocalDate" -> "Date";
            case "java.math.BigDecimal" -> "Decimal(18, 2)";
            case "int", "java.lang.Integer" -> "Int32";
            case "long", "java.lang.Long" -> "Int64";
            // Booleans are stored as 0 or 1.
            case "boolean", "java.lang.Boolean" -> "UInt8";
            default -> throw new IllegalStateException("Unsupported type: " + type.getName());
        };
    }
}
