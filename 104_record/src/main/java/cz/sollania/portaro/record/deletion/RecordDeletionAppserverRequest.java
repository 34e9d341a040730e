/*
 * XML body of the record deletion call, with the root element smaz_zazn and uppercase child
 * elements for the record id, departments, target status and the two cancelling flags.
 */
package cz.sollania.portaro.record.deletion;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

@JacksonXmlRootElement(localName = "smaz_zazn")
public record RecordDeletionAppserverRequest(
        @JacksonXmlProperty(localName = "RECORD_ID") @NonNull UUID recordId,
        @JacksonXmlProperty(localName = "DEPARTMENT_ID") @JacksonXmlElementWrapper(useWrapping = false) @NonNull Set<Integer> holdingDepartmentIds,
        @JacksonXmlProperty(localName = "STATUS") @NonNull Integer statusId,
        @JacksonXmlProperty(localName = "ZRUSIT_MVS") boolean mvsDeletion,
        @JacksonXmlProperty(localName = "ZRUSIT_CASLIN") boolean caslinDeletion) {
}
