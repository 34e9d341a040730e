/*
 * Keeps ClickHouse in step with records: as a consumer of record id and fond pairs it loads the
 * record and pushes it through the registrar's converters into the persister. The single-record
 * path funnels into the batch path, which converts records into exportable results and writes them
 * in one persist call. Each entry point checks the enabled flag first.
 */
package cz.sollania.portaro.ext.clickhouse;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.export.exportable.ExportableResult;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class ClickhouseRecordSynchronizer implements Consumer<RecordIdFondPair> {

    @NonNull private final Provider<@NonNull Boolean> clickHouseEnabledProvider;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;
    @NonNull private final DispatchingRecordToExportableRegistrar dispatchingRecordToExportableRegistrar;
    @NonNull private final ExportableToClickhousePersister exportableToClickHousePersister;

    @Override
    public void accept(@NonNull RecordIdFondPair recordIdFondPair) {
        // Checked before loading so that a disabled integration costs no record load.
        if (!clickHouseEnabledProvider.get()) return;
        // Fonds that no converter handles are skipped before the record is loaded, since nothing
        // would be exported for them.
        if (!dispatchingRecordToExportableRegistrar.anyConverterForFond(recordIdFondPair.fond())) return;
        Record record = recordLoader.getById(recordIdFondPair.id().id());
        singleSynchronization(record);
    }

    public void singleSynchronization(@NonNull Record record) {
        // Uses the record's own fond, so a single record becomes a one-element batch.
        this.batchSynchronization(record.getFond(), List.of(record));
    }

    public void batchSynchronization(@NonNull Fond fond, @NonNull List<Record> records) {
        // Checked again because this method is also called directly, for example by the
        // whole-table synchronizer, bypassing accept.
        if (!clickHouseEnabledProvider.get()) return;
        List<ExportableResult> dto = dispatchingRecordToExportableRegistrar.convertBatch(fond, records);
        exportableToClickHousePersister.persistBatch(dto);
    }

}
