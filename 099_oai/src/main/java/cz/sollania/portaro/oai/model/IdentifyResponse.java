/*
 * Describes the repository for an Identify request as an immutable value, which Jackson XML writes
 * as OAI-namespace elements in a fixed order. Callers supply the name, base URL, admin addresses,
 * earliest datestamp, deleted-record policy, granularity and descriptions. The protocol version
 * and compression are fixed by their initializers, because Lombok's @Value leaves initialized
 * final fields out of the generated constructor. Its @NonNull turns any null argument into a
 * NullPointerException.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

// In the order of the protocol's schema, the initialized protocolVersion and compression too
@JsonPropertyOrder({"repositoryName", "baseURL", "protocolVersion", "adminEmail", "earliestDatestamp", "deletedRecord", "granularity", "compression", "description"})
@Value
public class IdentifyResponse implements OaiVerbResponse {

    @JacksonXmlProperty(
            localName = "repositoryName",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull String repositoryName;

    @JacksonXmlProperty(
            localName = "baseURL",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull String baseURL;

    // This field is final and initialized, so it always holds V20 and cannot be set through the
    // constructor.
    @JacksonXmlProperty(
            localName = "protocolVersion",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull ProtocolVersionResponse protocolVersion = ProtocolVersionResponse.V20;

    // Each address becomes its own adminEmail element with no wrapper, so a list of two gives two
    // sibling elements.
    @JacksonXmlProperty(
            localName = "adminEmail",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> adminEmail;

    /**
     * Written as the date alone in UTC, as datestamp in HeaderResponse, in the granularity the
     * repository declares (YYYY-MM-DD).
     */
    @JacksonXmlProperty(
            localName = "earliestDatestamp",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Z")
    @NonNull Instant earliestDatestamp;

    @JacksonXmlProperty(
            localName = "deletedRecord",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull DeletedRecordResponse deletedRecord;

    // Written as the pattern string of the chosen GranularityResponse, for example YYYY-MM-DD.
    @JacksonXmlProperty(
            localName = "granularity",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull GranularityResponse granularity;

    @JacksonXmlProperty(
            localName = "compression",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @NonNull CompressionResponse compression = CompressionResponse.NO;

    // Descriptions are plain strings, and each is written as its own description element with no
    // element wrapping the list.
    @JacksonXmlProperty(
            localName = "description",
            namespace = "http://www.openarchives.org/OAI/2.0/"
    )
    @JacksonXmlElementWrapper(
            useWrapping = false
    )
    @NonNull List<String> description;

}
