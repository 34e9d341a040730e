/*
 * Root OAI-PMH document built for a request and serialized by Jackson XML as the OAI-PMH element.
 * Each static factory starts from createEmpty, which stamps the response time and echoes the
 * request. It then fills one slot through a Lombok-generated with-method, either the error list or
 * a single verb payload. Because null components are left out of the output, the document carries
 * the date, the request echo and that one filled section.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import cz.sollania.portaro.oai.provider.handler.OaiCommand;

import java.time.Instant;
import java.util.List;

import lombok.NonNull;
import lombok.With;

import org.springframework.lang.Nullable;

@JacksonXmlRootElement(localName = "OAI-PMH", namespace = "http://www.openarchives.org/OAI/2.0/")
@JsonInclude(JsonInclude.Include.NON_NULL)
@With
public record OaiPmhResponse(

        @JacksonXmlProperty(localName = "responseDate", namespace = "http://www.openarchives.org/OAI/2.0/")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ssXX", timezone = "Z")
        @NonNull Instant responseDate,
        @JacksonXmlProperty(localName = "request", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull RequestResponse request,
        @JacksonXmlProperty(localName = "error", namespace = "http://www.openarchives.org/OAI/2.0/")
        @JacksonXmlElementWrapper(useWrapping = false)
        @NonNull List<ErrorResponse> errors,
        @JacksonXmlProperty(localName = "Identify", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable IdentifyResponse identify,
        @JacksonXmlProperty(localName = "ListMetadataFormats", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable ListMetadataFormatsResponse listMetadataFormats,
        @JacksonXmlProperty(localName = "ListSets", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable ListSetsResponse listSets,
        @JacksonXmlProperty(localName = "ListIdentifiers", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable ListIdentifiersResponse listIdentifiers,
        @JacksonXmlProperty(localName = "GetRecord", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable GetRecordResponse getRecord,
        @JacksonXmlProperty(localName = "ListRecords", namespace = "http://www.openarchives.org/OAI/2.0/")
        @Nullable ListRecordsResponse listRecords) {

    // Builds the shared base: the given time, a request echo from RequestResponse.ofRequest, an
    // empty error list and null for every verb payload. Code outside this record can reach it only
    // through the factories below.
    private static OaiPmhResponse createEmpty(
            final Instant responseDate,
            final OaiCommand request) {
        return new OaiPmhResponse(
                responseDate,
                RequestResponse.ofRequest(request),
                List.of(),
                null,
                null,
                null,
                null,
                null,
                null);
    }

    // Error reply: replaces the empty error list with a one-element list and sets no verb payload.
    // Lombok checks request and error for null and throws before anything is built.
    public static OaiPmhResponse ofError(@NonNull final OaiCommand request, @NonNull final ErrorResponse error) {
        return createEmpty(Instant.now(), request)
                .withErrors(List.of(error));
    }

    // Each factory reads the clock when it is called, so responseDate is the moment the response
    // object was built.
    public static OaiPmhResponse ofIdentify(@NonNull final OaiCommand request, @NonNull final IdentifyResponse identify) {
        return createEmpty(Instant.now(), request)
                .withIdentify(identify);
    }

    // As with every factory here, the returned record is a fresh copy, and the base from
    // createEmpty is discarded.
    public static OaiPmhResponse ofListMetadataFormats(@NonNull final OaiCommand request, @NonNull final ListMetadataFormatsResponse listMetadataFormats) {
        return createEmpty(Instant.now(), request)
                .withListMetadataFormats(listMetadataFormats);
    }

    public static OaiPmhResponse ofListSets(@NonNull final OaiCommand request, @NonNull final ListSetsResponse listSets) {
        return createEmpty(Instant.now(), request)
                .withListSets(listSets);
    }

    // Only the listIdentifiers slot is non-null, so the document has a ListIdentifiers element and
    // no other verb element.
    public static OaiPmhResponse ofListIdentifiers(@NonNull final OaiCommand request, @NonNull final ListIdentifiersResponse listIdentifiers) {
        return createEmpty(Instant.now(), request)
                .withListIdentifiers(listIdentifiers);
    }

    public static OaiPmhResponse ofGetRecord(@NonNull final OaiCommand request, @NonNull final GetRecordResponse getRecord) {
        return createEmpty(Instant.now(), request)
                .withGetRecord(getRecord);
    }

    // Fills only the listRecords slot, so ListRecords is the single verb element written after the
    // request echo.
    public static OaiPmhResponse ofListRecords(@NonNull final OaiCommand request, @NonNull final ListRecordsResponse listRecords) {
        return createEmpty(Instant.now(), request)
                .withListRecords(listRecords);
    }


}
