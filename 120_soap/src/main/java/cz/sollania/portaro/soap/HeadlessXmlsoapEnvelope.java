package cz.sollania.portaro.soap;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

/**
 * SOAP 1.1 envelope without a header.
 */
@JacksonXmlRootElement(
        namespace = "http://schemas.xmlsoap.org/soap/envelope/",
        localName = "Envelope"
)
public record HeadlessXmlsoapEnvelope<E>(
        @JacksonXmlProperty(
                namespace = "http://schemas.xmlsoap.org/soap/envelope/",
                localName = "Body"
        )
        @NonNull E body
) implements Envelope<E> {}
