/*
 * Echoes the incoming OAI command in the response's request element. The command's fields become
 * XML attributes and its base URL becomes the element's text. Null optional fields are dropped
 * from the output by NON_NULL inclusion.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import cz.sollania.portaro.oai.provider.handler.OaiCommand;

import java.time.Instant;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Echo information about the request
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record RequestResponse(
        @JacksonXmlProperty(localName = "verb", isAttribute = true)
        @NonNull Verb verb,
        @JacksonXmlProperty(localName = "identifier", isAttribute = true)
        @Nullable String identifier,
        @JacksonXmlProperty(localName = "metadataPrefix", isAttribute = true)
        @Nullable String metadataPrefix,
        @JacksonXmlProperty(localName = "from", isAttribute = true)
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Z")
        @Nullable Instant from,
        @JacksonXmlProperty(localName = "until", isAttribute = true)
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd", timezone = "Z")
        @Nullable Instant until,
        @JacksonXmlProperty(localName = "set", isAttribute = true)
        @NonNull String set,
        @JacksonXmlProperty(localName = "resumptionToken", isAttribute = true)
        @Nullable String resumptionToken,
        @JacksonXmlText
        @NonNull String url
) {

    /**
     * Copies the command field by field. The metadata prefix is reduced to its id. A present date
     * range supplies from as its inclusive start and until as its exclusive end, both written as
     * yyyy-MM-dd in UTC. With no date range, both are null and omitted.
     */
    public static RequestResponse ofRequest(@NonNull final OaiCommand request) {
        // The command must supply a verb, a set and a base URL, because Lombok rejects null for
        // those three components and the constructor throws.
        return new RequestResponse(request.verb(),
                request.identifier(),
                request.metadataPrefix() == null ? null : request.metadataPrefix().getId(),
                request.dateRange() == null ? null : request.dateRange().inclusiveFromDate(),
                request.dateRange() == null ? null : request.dateRange().exclusiveToDate(),
                request.set(),
                request.resumptionToken(),
                request.baseUrl());
    }
}
