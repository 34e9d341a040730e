/*
 * Rebuilds ClickHouse tables by dropping and recreating their structure and then reloading every
 * record through the whole-table synchronizer.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

import static lombok.AccessLevel.PRIVATE;

@Slf4j
@AllArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class ClickhouseRebuilder {

    @NonNull
    DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;
    @NonNull
    ClickhouseTableDropper clickhouseTableDropper;
    @NonNull
    ClickhouseTableCreator clickhouseTableCreator;
    @NonNull
    ClickhouseWholeTableSynchronizer clickhouseWholeTableSynchronizer;

    public void rebuild(String tableName) {
        // Spring's Assert throws IllegalArgumentException when the name is not a table known to
        // the registrar, before anything is dropped.
        Assert.isTrue(dispatchingRecordToExportableRegistrar.checkIfTableExists(tableName),
                String.format("Table '%s' does not exist", tableName));
        rebuildStructure(tableName);
        syncData(tableName);
    }

    private void syncData(String tableName) {
        clickhouseWholeTableSynchronizer.synchronizeFull(tableName);
    }

    private void rebuildStructure(String tableName) {
        log.info("Starting rebuild of ClickHouse table '{}'", tableName);

        // The structure step always drops first and then creates, so a failure in create leaves
        // the table absent until it is rebuilt again.
        clickhouseTableDropper.drop(tableName, false);
        clickhouseTableCreator.create(tableName);
    }

    /**
     * Table names come from the registrar, so no existence check is needed here.
     */
    public void rebuildAll() {
        log.info("Starting rebuild of all ClickHouse tables");
        Set<String> registeredTables = dispatchingRecordToExportableRegistrar.getAllRegisteredTables();
        // Every structure is rebuilt before any data sync starts; an exception in one table stops
        // the remaining tables and skips all syncing.
        registeredTables.forEach(this::rebuildStructure);
        registeredTables.forEach(this::syncData);
    }
}
