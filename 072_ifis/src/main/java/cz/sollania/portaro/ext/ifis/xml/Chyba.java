/*
 * Holds the single required zprava element read from a response's chyba element.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.NonNull;

public record Chyba(
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="zprava")
    @NonNull
    String zprava
){}
