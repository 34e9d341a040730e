/*
 * Pairs an error code with a message, written to XML as one element: the code as an attribute, the
 * message as text content.
 */
package cz.sollania.portaro.oai.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import lombok.NonNull;

public record ErrorResponse(
        @JacksonXmlProperty(localName = "code", isAttribute = true)
        @NonNull ErrorCode code,
        @JacksonXmlText
        @NonNull String text
) {
}
