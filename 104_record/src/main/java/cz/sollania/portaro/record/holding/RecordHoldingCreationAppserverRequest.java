/*
 * Immutable request body that Jackson XML writes as a record_adoption element with record_id,
 * department_id and discarded children. Lombok @Value with @NonNull makes the constructor reject a
 * null in any field.
 */
package cz.sollania.portaro.record.holding;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

@Value
@JacksonXmlRootElement(localName = "record_adoption")
public class RecordHoldingCreationAppserverRequest {

    @NonNull
    @JacksonXmlProperty(localName = "record_id")
    UUID recordId;

    @NonNull
    @JacksonXmlProperty(localName = "department_id")
    Long departmentId;

    @NonNull
    @JacksonXmlProperty(localName = "discarded")
    Boolean discarded;

}
