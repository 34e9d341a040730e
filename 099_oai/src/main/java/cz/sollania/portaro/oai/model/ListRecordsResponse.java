/*
 * Payload of the ListRecords verb reply, holding one page of records plus the resumption token a
 * harvester sends back to get the next page.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor @Data
public final class ListRecordsResponse implements OaiVerbResponse {

    /**
     * Written as repeated record elements directly under ListRecords, with no wrapper element.
     */
    @JacksonXmlProperty(localName = "record", namespace = "http://www.openarchives.org/OAI/2.0/")
    @JacksonXmlElementWrapper(useWrapping = false)
    private final @NonNull List<RecordResponse> records;

    /**
     * Required by the Lombok-generated constructor, which throws if this is null.
     */
    @JacksonXmlProperty(localName = "resumptionToken", namespace = "http://www.openarchives.org/OAI/2.0/")
    private final @NonNull ResumptionTokenResponse resumptionToken;
}
