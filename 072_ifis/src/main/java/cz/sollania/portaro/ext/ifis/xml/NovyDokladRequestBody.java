/*
 * Wraps one request in a required novyDokladRequest element, so Jackson adds that extra nesting
 * level around it.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

public record NovyDokladRequestBody(
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="novyDokladRequest")
    @NonNull
    NovyDokladRequest novyDokladRequest
) {}
