package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import lombok.NonNull;

/**
 * Kontrolni pole MARC XML, napr. {@code <controlfield tag="001">123</controlfield>}.
 */
public record ControlfieldMarcDto(

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String tag,

        @JacksonXmlText
        @NonNull String value

) {
}
