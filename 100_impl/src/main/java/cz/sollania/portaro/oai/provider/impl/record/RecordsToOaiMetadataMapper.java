/*
 * Contract for turning loaded records into OAI metadata containers of one format, each paired with
 * its record UUID. The Dublin Core and MARC mappers implement it.
 */
package cz.sollania.portaro.oai.provider.impl.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.MetadataContainer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordsToOaiMetadataMapper {

    /**
     * The wildcard lets each implementation return its own container type.
     */
    List<IdentifiedValue<UUID, ? extends MetadataContainer>> mapRecords(
            @NonNull List<Record> records,
            @NonNull RecordExport recordExport,
            UserAuthentication currentAuth,
            Department currentDepartment
    );
}
