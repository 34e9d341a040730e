/*
 * Adds file datafields to exported MARC records: it loads the files of all records' directories in
 * one batched search, groups them back per record, and appends the datafields generated from each
 * record's files. The batch loader calls getFilesByDirectoryIds with the collected directory ids,
 * and enhance then looks up each MARC record's source record and its file list. Search paging is
 * bounded by a per-department limit that is currently a fixed 3000.
 */
package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.marcxml.model.StrictDatafieldMarcDto;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The two names follow the order of the uninitialized final fields, which are the only ones Lombok
 * puts in the generated constructor.
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"fileSearchLoader", "fileDatafieldsMarcGenerator"}))
public class FilesAddingMarcRecordsEnhancer implements MarcRecordsEnhancer {

    // Searches files by directory; it is queried once per enhance call for all records together.
    @NonNull
    private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;

    // Turns one record's file list into the datafields appended to its MARC record.
    @NonNull
    private final MultipleDatafieldsMarcGenerator<IdentifiedFile> fileDatafieldsMarcGenerator;

    // Initialized here, so Lombok leaves it out of the constructor; it ignores the department and
    // always yields 3000.
    private final @NonNull
    ContextualProvider<Department, @NonNull Integer> fileLoadLimitProvider = ContextIgnoringContextualProvider.of(3000);

    // Order of the output follows the original MARC list; records is only used to resolve sources
    // and directories.
    @Override
    public @NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> enhance(@NonNull List<IdentifiedValue<UUID, StrictRecordMarcDto>> original,
                                                                       @NonNull List<Record> records,
                                                                       @NonNull RecordExport recordExport,
                                                                       @NonNull UserAuthentication currentAuth,
                                                                       @NonNull Department currentDepartment) {
        // A record without directory (no files) is allowed and left out of the map; files are grouped
        // back to records by comparing the file's directory id with the record's directory id.
        Map<Record, List<IdentifiedFile>> recordToFilesMap = DataUtils.batchLoadDtoValues(records,
                Record::getDirectoryId,
                identifiedFile -> identifiedFile.getDirectory().getId(),
                directoryIds -> getFilesByDirectoryIds(directoryIds, currentDepartment),
                true);

        // Each MARC record is handled independently once the shared file map is built.
        return ListUtil.convert(original, identifiedMarcRecord -> {
            // The supplier gives the message used when no source record matches the MARC record's
            // id.
            Record record = Record.getByRecordId(records, identifiedMarcRecord.id(), false, () -> "Exported MARC record %s has no source record".formatted(identifiedMarcRecord.id()));
            // A record without directory has no entry in the map and gets no file fields.
            List<IdentifiedFile> files = recordToFilesMap.getOrDefault(record, List.of());
            // Only the MARC value is rebuilt; an empty file list still goes through the generator.
            return identifiedMarcRecord.mapValue(marcRecord -> enhanceRecordMarcDto(record, files, marcRecord, currentDepartment));
        });
    }

    // Public so it can serve as the batch loader; it loads files for all given directories in one
    // query.
    public List<IdentifiedFile> getFilesByDirectoryIds(@NonNull List<Integer> directoryIds,
                                                       @NonNull Department currentDepartment) {
        // Only the first page is fetched, so with a limit of 3000 any files past the first 3000
        // across all directories are not loaded.
        RangePaging paging = RangePaging.forFirstPage(fileLoadLimitProvider.getOn(currentDepartment));
        // The directory id list is the only search criterion.
        MapBackedParams params = MapBackedParams.build(StaticParamsModifier.of(FileSearchParams.DIRECTORY, directoryIds));
        return fileSearchLoader.getPage(paging, params).getItems();
    }

    // Leaves the incoming MARC record as given and returns the version with the file fields added.
    private StrictRecordMarcDto enhanceRecordMarcDto(@NonNull Record record,
                                               @NonNull List<IdentifiedFile> files,
                                               @NonNull StrictRecordMarcDto marcRecord,
                                               @NonNull Department currentDepartment) {
        List<StrictDatafieldMarcDto> fileDatafields = fileDatafieldsMarcGenerator.generate(record, files, currentDepartment);
        return marcRecord.withAddedDatafields(fileDatafields);
    }
}
