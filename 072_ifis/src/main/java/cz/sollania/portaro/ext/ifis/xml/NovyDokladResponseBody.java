/*
 * Unwraps the reply from its required novyDokladResponse element; if that element is missing, the
 * non-null check rejects construction.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

public record NovyDokladResponseBody(
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="novyDokladResponse")
    @NonNull
    NovyDokladResponse novyDokladResponse
) {}
