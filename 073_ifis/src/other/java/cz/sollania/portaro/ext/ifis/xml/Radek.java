/*
 * Maps one line item to XML through Jackson, with every element in the same ImpODFA namespace. The
 * factory turns a VAT-inclusive price and rate into the amount fields and fixes the state to a
 * constant.
 */
package cz.sollania.portaro.ext.ifis.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.finance.Amount;

import java.math.BigDecimal;

import lombok.NonNull;

/**
 * Lombok's NonNull on the components adds null checks to the constructor, so no field can be null.
 */
public record Radek(

        @JacksonXmlProperty(localName = "text", namespace = "http://ifis.bbm.cz/v1080/ImpODFA")
        @NonNull
        String text,

        @JacksonXmlProperty(localName = "cenc", namespace = "http://ifis.bbm.cz/v1080/ImpODFA")
        @NonNull
        BigDecimal cenc,

        @JacksonXmlProperty(localName = "hdan", namespace = "http://ifis.bbm.cz/v1080/ImpODFA")
        @NonNull
        BigDecimal hdan,

        @JacksonXmlProperty(localName = "sazba", namespace = "http://ifis.bbm.cz/v1080/ImpODFA")
        @NonNull
        BigDecimal sazba,

        @JacksonXmlProperty(localName = "stav", namespace = "http://ifis.bbm.cz/v1080/ImpODFA")
        @NonNull
        String stav

) {

    /**
     * Records built by create always get this state, though the constructor accepts any value.
     */
    public static final String STAV = "E";

    // Splits a VAT-inclusive price into its tax base and VAT amount
    public static Radek create(@NonNull String text, @NonNull Double includingVat, @NonNull Double vatRate) {
        BigDecimal vat = Amount.getVat(includingVat, vatRate);
        BigDecimal base = Amount.getTaxBase(includingVat, vatRate);

        // The base goes into cenc and the VAT into hdan. BigDecimal.valueOf uses the double's
        // string form, so a rate of 21.0 stays 21.0 rather than a long binary expansion.
        return new Radek(text, base, vat, BigDecimal.valueOf(vatRate), STAV);
    }

}
