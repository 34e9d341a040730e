package cz.sollania.portaro.soap;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.NonNull;

/**
 * SOAP 1.2 envelope without a header.
 */
@JacksonXmlRootElement(
        namespace = "http://www.w3.org/2003/05/soap-envelope",
        localName = "Envelope"
)
public record HeadlessW3SoapEnvelope<E>(
        @JacksonXmlProperty(
                namespace = "http://www.w3.org/2003/05/soap-envelope",
                localName = "Body"
        )
        @NonNull E body
) implements Envelope<E> {}
