package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

import lombok.NonNull;

/**
 * Datove pole standardniho MARC XML.
 */
public record StrictDatafieldMarcDto(

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String tag,

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String ind1,

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String ind2,

        @JacksonXmlElementWrapper(useWrapping = false)
        @JacksonXmlProperty(localName = "subfield")
        @NonNull List<StrictSubfieldMarcDto> subfields

) implements DatafieldMarcDto {
}
