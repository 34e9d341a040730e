/*
 * Maps the header of a new document: seven required elements in one namespace, with Jackson naming
 * each element and Lombok rejecting any null component when the record is built. The constants
 * supply the fixed values callers pass for mena and vf.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.time.Instant;

import lombok.NonNull;

/**
 * datd is written as text in UTC, and the pattern's offset letters print Z for a zero offset, so
 * the server's local time zone never appears in the XML.
 */
public record Hlavicka(
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="mena")
    @NonNull
    String mena,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="vsmb")
    @NonNull
    Integer vsmb,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="zppl")
    @NonNull
    ZPPL zppl,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="datd")
    @JsonFormat(shape=JsonFormat.Shape.STRING, pattern="yyyy-MM-dd'T'HH:mm:ssXX", timezone="Z")
    @NonNull
    Instant datd,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="vf")
    @NonNull
    String vf,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="krechNr")
    @NonNull
    Integer krechNr,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="prpartn")
    @NonNull
    String prpartn
) {

    /**
     * Fixed currency code to pass as mena.
     */
    public static final String MENA = "CZK";
    public static final String VF = "N";

}
