/*
 * Builds Dublin Core metadata for each record and pairs it with the record's id, so callers can
 * match results back to records. The title comes from the record name, and creators, subjects and
 * languages come from field queries. The export, authentication and department arguments play no
 * part in the output.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.dc.RecordDcDto;
import cz.sollania.portaro.oai.dc.RecordDcMetadataResponse;
import cz.sollania.portaro.oai.model.MetadataContainer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.query.SingleValFieldGroup;

import java.util.List;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class RecordsToOaiDcMetadataMapper implements RecordsToOaiMetadataMapper {

    @Override
    public List<IdentifiedValue<UUID, ? extends MetadataContainer>> mapRecords(
            @NonNull List<Record> records,
            @NonNull RecordExport recordExport,
            @NonNull UserAuthentication currentAuth,
            @NonNull Department currentDepartment
    ) {
        // Produces one result per input record, each keyed by that record's id.
        return ListUtil.convert(records, this::convertSingle);
    }

    /**
     * Wraps the assembled DC fields in a response container and tags it with the record's UUID.
     */
    private IdentifiedValue<UUID, RecordDcMetadataResponse> convertSingle(
            @NonNull Record record
    ) {
        RecordDcMetadataResponse recordDc = new RecordDcMetadataResponse(
                new RecordDcDto(
                        getTitle(record),
                        getCreators(record),
                        getSubjects(record),
                        getLanguages(record)
                )
        );

        return new IdentifiedValue<>(record.getId(), recordDc);
    }

    private String getTitle(Record record) {
        return record.getName();
    }

    /**
     * The query "100.a,700.a" collects values from both fields into one list, and each value
     * becomes its raw string.
     */
    private List<String> getCreators(Record record) {
        return ListUtil.convert(
                record.query("100.a,700.a").purify(),
                SingleValFieldGroup::getRaw
        );
    }

    private List<String> getSubjects(Record record) {
        // Subjects combine values from four fields in a single query, and each value is mapped to
        // its raw string.
        return ListUtil.convert(
                record.query("650.a,651.a,653.a,655.a").purify(),
                SingleValFieldGroup::getRaw
        );
    }

    private List<String> getLanguages(Record record) {
        // Languages come from the single query "41.a".
        return ListUtil.convert(
                record.query("41.a").purify(),
                SingleValFieldGroup::getRaw
        );
    }

}
