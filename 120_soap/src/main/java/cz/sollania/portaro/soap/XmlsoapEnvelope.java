package cz.sollania.portaro.soap;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

/**
 * SOAP 1.1 envelope with a header and a body.
 */
@JacksonXmlRootElement(
        namespace = "http://schemas.xmlsoap.org/soap/envelope/",
        localName = "Envelope"
)
public record XmlsoapEnvelope<HEADER, BODY>(
        @JacksonXmlProperty(
                namespace = "http://schemas.xmlsoap.org/soap/envelope/",
                localName = "Header"
        )
        HEADER header,
        @JacksonXmlProperty(
                namespace = "http://schemas.xmlsoap.org/soap/envelope/",
                localName = "Body"
        )
        @NonNull BODY body
) implements Envelope<BODY> {}
