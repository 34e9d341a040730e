package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import cz.sollania.portaro.marcxml.MarcConstants;

import java.util.List;

import lombok.NonNull;

/**
 * Datove pole standardniho MARC XML; podpole jsou v jmennem prostoru MARC21 slim.
 */
public record StrictDatafieldMarcDto(

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String tag,

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String ind1,

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String ind2,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "subfield", namespace = MarcConstants.MARC21_SLIM_NAMESPACE)
        @NonNull List<StrictSubfieldMarcDto> subfields

) implements DatafieldMarcDto {
}
