package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.marcxml.model.DatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds one generated datafield per file to each exported MARC record, loading files for all
 * records in a single batch query keyed by directory id.
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"fileSearchLoader", "fileDatafieldsMarcGenerator"}))
public class FilesAddingMarcRecordsEnhancer implements MarcRecordsEnhancer {

    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile> fileSearchLoader;

    @NonNull
    private final MultipleDatafieldsMarcGenerator<IdentifiedFile> fileDatafieldsMarcGenerator;

    // Upper bound on files loaded per export; it ignores the department and is always 3000, shared
    // across all records in the batch, not per record.
    private final @NonNull
    ContextualProvider<Department, @NonNull Integer> fileLoadLimitProvider = ContextIgnoringContextualProvider.of(3000);

    @Override
    public @NonNull List<IdentifiedValue<UUID, RecordMarcDto>> enhance(@NonNull List<IdentifiedValue<UUID, RecordMarcDto>> original,
                                                                       @NonNull List<RichRecord> records,
                                                                       @NonNull RecordExport recordExport,
                                                                       @NonNull UserAuthentication currentAuth,
                                                                       @NonNull Department currentDepartment) {
        // The final false is passed through to the batch loader as given; files are grouped back
        // to records by comparing the file's directory id with the record's directory id.
        Map<RichRecord, List<IdentifiedFile>> recordToFilesMap = DataUtils.batchLoadDtoValues(records,
                RichRecord::getDirectoryId,
                identifiedFile -> identifiedFile.getDirectory().getId(),
                directoryIds -> getFilesByDirectoryIds(directoryIds, currentDepartment),
                false);

        return ListUtil.convert(original, identifiedMarcRecord -> {
            // Each MARC record is matched to its source record by UUID, so every id in original
            // must belong to a record in records.
            RichRecord record = Record.getByRecordId(records, identifiedMarcRecord.id());
            // The files list is passed on to a parameter marked NonNull, so every record needs an
            // entry in the map.
            List<IdentifiedFile> files = recordToFilesMap.get(record);
            return identifiedMarcRecord.map(marcRecord -> enhanceRecordMarcDto(record, files, marcRecord, currentDepartment));
        });
    }

    public List<IdentifiedFile> getFilesByDirectoryIds(@NonNull List<Integer> directoryIds,
                                                       @NonNull Department currentDepartment) {
        // Only the first page is read, so if the directories together hold more files than the
        // limit, files past it are left out of the export.
        Range range = Range.forFirstPage(fileLoadLimitProvider.getOn(currentDepartment));
        MapBackedParams params = MapBackedParams.build(StaticParamsModifier.of(FileSearchParams.DIRECTORY, directoryIds));
        return fileSearchLoader.getPage(params, range);
    }

    private RecordMarcDto enhanceRecordMarcDto(@NonNull Record record,
                                               @NonNull List<IdentifiedFile> files,
                                               @NonNull RecordMarcDto marcRecord,
                                               @NonNull Department currentDepartment) {
        // The original MARC record is not changed in place; the generated fields are appended to a
        // copy.
        List<DatafieldMarcDto> fileDatafields = fileDatafieldsMarcGenerator.generate(record, files, currentDepartment);
        return marcRecord.withAddedDatafields(fileDatafields);
    }
}
