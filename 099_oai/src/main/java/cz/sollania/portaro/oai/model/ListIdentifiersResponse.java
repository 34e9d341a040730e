/*
 * Payload of the ListIdentifiers verb reply, which Jackson XML writes into the OAI-PMH 2.0
 * namespace as a run of header elements followed by one resumptionToken element.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.NonNull;

/**
 * Both components are required, and the Lombok-generated check throws on null.
 */
public record ListIdentifiersResponse(
        @JacksonXmlProperty(localName = "header", namespace = "http://www.openarchives.org/OAI/2.0/")
        @JacksonXmlElementWrapper(useWrapping = false)
        @NonNull List<HeaderResponse> headers,
        @JacksonXmlProperty(localName = "resumptionToken", namespace = "http://www.openarchives.org/OAI/2.0/")
        @NonNull ResumptionTokenResponse resumptionToken) implements OaiVerbResponse {
}
