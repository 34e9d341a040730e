/*
 * Payload of the ListMetadataFormats verb reply: a list of format descriptions that Jackson XML
 * writes as repeated metadataFormat elements in the OAI-PMH 2.0 namespace.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor @Data
public final class ListMetadataFormatsResponse implements OaiVerbResponse {

    /**
     * Wrapping is off, so each entry becomes a sibling element with no enclosing list element.
     */
    @JacksonXmlProperty(localName = "metadataFormat", namespace = "http://www.openarchives.org/OAI/2.0/")
    @JacksonXmlElementWrapper(useWrapping = false)
    private final @NonNull List<MetadataFormatResponse> metadataFormats;
}
