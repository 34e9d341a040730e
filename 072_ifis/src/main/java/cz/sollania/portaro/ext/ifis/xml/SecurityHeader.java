package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

/**
 * SOAP header carrying the WS-Security element.
 */
public record SecurityHeader(
    @JacksonXmlProperty(namespace="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", localName="Security")
    @NonNull
    Security security
) {}
