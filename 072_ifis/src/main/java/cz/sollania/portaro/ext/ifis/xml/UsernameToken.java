package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

/**
 * WS-Security username token; its id is a wsu:Id attribute.
 */
public record UsernameToken(
    @JacksonXmlProperty(namespace="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", localName="Id", isAttribute=true)
    @NonNull
    String id,

    @JacksonXmlProperty(namespace="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", localName="Username")
    @NonNull
    String username,

    @JacksonXmlProperty(namespace="http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", localName="Password")
    @NonNull
    Password password
) {}
