/*
 * Reads the reply: status comes from an attribute with no namespace, while chyba is an optional
 * child element.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * chyba may be null, so check it before reading its message.
 */
public record NovyDokladResponse (
    @JacksonXmlProperty(localName="status", isAttribute=true)
    @NonNull
    Boolean status,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="chyba")
    @Nullable
    Chyba chyba
) {

}
