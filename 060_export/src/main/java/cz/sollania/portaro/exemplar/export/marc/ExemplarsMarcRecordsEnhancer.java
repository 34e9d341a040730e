/*
 * Export enhancer that appends exemplar-derived datafields to each exported MARC record. The
 * exemplars of all exported records are loaded together in one batch through a cached provider
 * that every record shares. Each record then takes its own list from the resulting
 * record-to-exemplars map. That list goes to the injected generator, and the fields it returns are
 * added to the MARC record.
 */
package cz.sollania.portaro.exemplar.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.BasicIdentified;
import cz.sollania.portaro.commons.object.CachedProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.export.ExportedExemplarsLoader;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.MultipleDatafieldsMarcGenerator;
import cz.sollania.portaro.record.export.marc.MarcRecordsEnhancer;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ExemplarsMarcRecordsEnhancer implements MarcRecordsEnhancer {
    /**
     * Loads the exemplars of the exported documents, filtered by the current authentication, the
     * export and the department.
     */
    @NonNull private final ExportedExemplarsLoader exportedExemplarsLoader;
    /**
     * Turns one record's exemplars into datafields, for example one d910 field per sigla.
     */
    @NonNull private final MultipleDatafieldsMarcGenerator<Exemplar> exemplarDatafieldsMarcGenerator;

    @Override
    public @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(
            @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> mappedRecords,
            @NonNull List<Record> records,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department ctx
    ) {
        // Nothing is loaded here: the batch load runs only when a provider derived from this one
        // is first read, and caching lets later records reuse the same map.
        final CachedProvider<Map<cz.sollania.portaro.record.Record, List<Exemplar>>> cachedRecordToExemplarsMapProvider = createCachedRecordToExemplarsMapProvider(records, recordExport, currentAuth, ctx);

        return ListUtil.convert(mappedRecords, mappedRecord -> {
            // Each mapped record must have a source record with the same id; the supplier gives
            // the message used when the lookup fails.
            final Record record = Record.getByRecordId(records, mappedRecord.id(), false, () -> "Exported MARC record %s has no source record".formatted(mappedRecord.id()));
            // andThen wraps the shared provider, so each record gets a provider of just its own
            // list without starting a load; the map is keyed by Record objects.
            final var exemplarsProvider = cachedRecordToExemplarsMapProvider.andThen(recordToExemplarsMap -> recordToExemplarsMap.get(record));
            return mappedRecord.mapValue(marcRecord -> enhanceRecordMarcDto(record, exemplarsProvider, marcRecord, ctx));
        });
    }

    private CachedProvider<Map<cz.sollania.portaro.record.Record, List<Exemplar>>> createCachedRecordToExemplarsMapProvider(
            List<Record> records,
            RecordExport recordExport,
            UserAuthentication currentAuth,
            Department currentDepartment
    ) {
        final Provider<Map<cz.sollania.portaro.record.Record, List<Exemplar>>> recordToExemplarsMapProvider = () -> {
            // The loader receives the current department in both department positions.
            final AllByIdsLoadable<Exemplar, UUID> exemplarsByRecordIdsLoader = recordIds -> exportedExemplarsLoader.loadExemplarsOfDocuments(
                    recordIds,
                    currentAuth,
                    recordExport,
                    currentDepartment,
                    currentDepartment
            );

            // Loads exemplars for the ids of all records at once and groups them by
            // Exemplar::getRecordId into a map keyed by the records.
            return DataUtils.batchLoadDtoValues(records, BasicIdentified::getId, Exemplar::getRecordId, exemplarsByRecordIdsLoader, false);
        };

        // Wrapping in cached() is what lets every record reuse one batch result instead of loading
        // per record.
        return recordToExemplarsMapProvider.cached();
    }

    private StrictRecordMarcDto enhanceRecordMarcDto(
            @NonNull Record record,
            @NonNull Provider<List<Exemplar>> exemplarsProvider,
            @NonNull StrictRecordMarcDto marcRecord,
            @NonNull Department currentDepartment
    ) {
        // Calling get() here is what starts the batch load on first use; the generator gets
        // whatever the map holds under this record.
        final List<StrictDatafieldMarcDto> exemplarDatafields = exemplarDatafieldsMarcGenerator.generate(record, exemplarsProvider.get(), currentDepartment);
        return marcRecord.withAddedDatafields(exemplarDatafields);
    }
}
