/*
 * Produces MARC metadata for OAI by handing record-to-MARC conversion to the injected mapper,
 * along with the export, authentication and department. Each resulting MARC value is then wrapped
 * in a RecordMarcMetadataResponse, and its UUID is kept.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.marc.RecordMarcMetadataResponse;
import cz.sollania.portaro.oai.model.MetadataContainer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.RecordsToMarcRecordsMapper;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordsToOaiMarcMetadataMapper implements RecordsToOaiMetadataMapper {

    private final @NonNull RecordsToMarcRecordsMapper recordsToMarcRecordsMapper;

    @Override
    public List<IdentifiedValue<UUID, ? extends MetadataContainer>> mapRecords(
            @NonNull List<Record> records,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ) {
        // mapValue replaces only the value, so each UUID stays attached. The raw List cast lets
        // the collected list be returned with the interface's wildcard element type.
        return (List) recordsToMarcRecordsMapper.map(
                        records,
                        recordExport,
                        currentAuth,
                        currentDepartment
                )
                .stream()
                .map(identifiedRecordMarc -> identifiedRecordMarc.mapValue(RecordMarcMetadataResponse::new))
                .collect(Collectors.toList());
    }
}
