/*
 * Payload of the ListSets verb reply, where each set becomes its own set element in the OAI-PMH
 * 2.0 namespace, with no wrapping list element.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.NonNull;

public record ListSetsResponse(
        @JacksonXmlProperty(localName = "set", namespace = "http://www.openarchives.org/OAI/2.0/")
        @JacksonXmlElementWrapper(useWrapping = false)
        @NonNull List<SetResponse> sets) implements OaiVerbResponse {
}
