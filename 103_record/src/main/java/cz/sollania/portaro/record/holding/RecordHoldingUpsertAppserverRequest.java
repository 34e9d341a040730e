/*
 * XML request body for a holding upsert, mapped to a record_adoption root element with record_id,
 * department_id and discarded child elements, all three required to be non-null.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.UUID;

import lombok.NonNull;

@JacksonXmlRootElement(localName = "record_adoption")
public record RecordHoldingUpsertAppserverRequest(
        @JacksonXmlProperty(localName = "record_id") @NonNull UUID recordId,
        @JacksonXmlProperty(localName = "department_id") @NonNull Long departmentId,
        @JacksonXmlProperty(localName = "discarded") @NonNull Boolean discarded
) {
}
