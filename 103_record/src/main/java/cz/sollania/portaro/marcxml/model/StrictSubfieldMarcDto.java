/*
 * Standard subfield with just a code and a text value, which it can hand on to the appserver
 * subfield form.
 */
package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import lombok.NonNull;

/**
 * Podpole standardniho MARC XML (jen kod a hodnota).
 */
public record StrictSubfieldMarcDto(

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String code,

        @JacksonXmlText
        @NonNull String value

) implements SubfieldMarcDto {

    /**
     * Podpole bez odkazu na zaznam.
     */
    public static StrictSubfieldMarcDto ofWithoutRecord(@NonNull String code, @NonNull String value) {
        // Same as the canonical constructor; it mirrors the factory of the same name on
        // StrictVerbisSubfieldMarcDto.
        return new StrictSubfieldMarcDto(code, value);
    }

    @Override
    public StrictVerbisSubfieldMarcDto toStrictVerbis() {
        // Delegates to the appserver factory for record-less subfields, passing only the code and
        // the value.
        return StrictVerbisSubfieldMarcDto.ofWithoutRecord(code, value);
    }
}
