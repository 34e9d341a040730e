/*
 * Carries one new document: the generate_odfa flag as an attribute with no namespace, the ej
 * number, the header and the lines. Because wrapping is on, Jackson writes one radky element that
 * holds a radek element for each list entry.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.NonNull;

public record NovyDokladRequest(
    @JacksonXmlProperty(localName="generate_odfa", isAttribute=true)
    @NonNull
    Boolean generateOdfa,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="ej")
    @NonNull
    Integer ej,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="hlavicka")
    @NonNull
    Hlavicka hlavicka,

    @JacksonXmlElementWrapper(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="radky", useWrapping=true)
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="radek")
    @NonNull
    List<Radek> radky
) {

    /**
     * Values callers pass for ej and generate_odfa when they build a request.
     */
    public static final Integer EJ = 1;
    public static final Boolean GENERATE_ODFA = false;

}
