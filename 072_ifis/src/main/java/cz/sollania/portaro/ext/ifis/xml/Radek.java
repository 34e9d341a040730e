/*
 * Describes one line of a document; create derives the amounts from a price that includes VAT and
 * a rate.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.finance.Amount;

import java.math.BigDecimal;

import lombok.NonNull;

public record Radek(
    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="text")
    @NonNull
    String text,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="cenc")
    @NonNull
    BigDecimal cenc,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="hdan")
    @NonNull
    BigDecimal hdan,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="sazba")
    @NonNull
    BigDecimal sazba,

    @JacksonXmlProperty(namespace="http://ifis.bbm.cz/v1080/ImpODFA", localName="stav")
    @NonNull
    String stav
) {

    /**
     * Fixed stav value given to every line built through create.
     */
    public static final String STAV = "E";

    /**
     * Splits includingVat with Amount into VAT and tax base, storing the base in cenc and the VAT
     * in hdan. The rate goes through BigDecimal.valueOf, which uses the double's shortest decimal
     * text, so 21.0 becomes 21.0 with scale 1 rather than a long binary expansion.
     */
    public static Radek create(@NonNull String text, @NonNull BigDecimal includingVat, @NonNull Double vatRate) {

        final BigDecimal vat = Amount.getVat(includingVat, vatRate);
        final BigDecimal base = Amount.getTaxBase(includingVat, vatRate);

        return new Radek(
            text,
            base,
            vat,
            BigDecimal.valueOf(vatRate),
            Radek.STAV
        );

    }

}
