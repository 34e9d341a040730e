package cz.sollania.portaro.record.export.marc;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Mapper, který seznam katalogizačních záznamů mapuje
 * na seznam marc objektů.
 *
 */
public interface RecordsToMarcRecordsMapper {

    /**
     * Mapuje katalogizační záznamy na marc objekty
     * @param records katalogizační záznamy k mapování
     * @param recordExport Export
     * @param currentAuth Aktuální uživatel
     * @param currentDepartment Aktuální department
     * @return Marc objekty
     */
    List<IdentifiedValue<UUID, StrictRecordMarcDto>> map(@NonNull List<Record> records,
                                                   @NonNull RecordExport recordExport,
                                                   @NonNull UserAuthentication currentAuth,
                                                   @NonNull Department currentDepartment);
}
