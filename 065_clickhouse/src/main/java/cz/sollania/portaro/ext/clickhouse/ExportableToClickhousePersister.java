/*
 * Writes converted export results into ClickHouse: for each result it builds one multi-row INSERT
 * into the result's table, one row per exportable record with its column and value pairs, and
 * executes it through the named-parameter JDBC template.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.record.export.exportable.ExportDataDefinition;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;
import cz.sollania.portaro.record.export.exportable.ExportableResult;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.Values;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

@AllArgsConstructor
@Slf4j
public class ExportableToClickhousePersister {

    @NonNull private final NamedParameterJdbcTemplate clickHouseJdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    public void persistBatch(List<ExportableResult> exportableRecords) {
        // Null or empty input returns without touching the database.
        if (exportableRecords == null || exportableRecords.isEmpty()) {
            return;
        }

        for (ExportableResult exportableRecord : exportableRecords) {
            // A new query per result, since each result can target a different table; e.g. two
            // results give two INSERT statements.
            InsertQuery iq = queryFactory.newInsertQuery();
            iq.insert(exportableRecord.table());
            for (ExportableRecord record : exportableRecord.exportableRecords()) {
                Values values = iq.values();
                // Starts a new row before its columns are added, so records do not merge into one
                // row.
                values.nextRow();
                for (ExportDataDefinition.ColumnDefinition columnDefinition : record.dataDefinition().columnValuePairs()) {
                    // Column names are wrapped in backticks, ClickHouse's identifier quoting, so
                    // names that are keywords or contain special characters still work.
                    values.add("`" + columnDefinition.column() + "`", columnDefinition.value());
                }
            }
            log.info("Executing insert to table {}: size={}", exportableRecord.table(), exportableRecord.exportableRecords().size());
            // Values travel in the query's parameter map rather than being spliced into the SQL
            // text.
            clickHouseJdbcTemplate.update(iq.getSql(), iq.getParamMap());
        }
    }

}
