/*
 * Carries one appserver MARC XML subfield as a record. The code and value become the code
 * attribute and the element text. The optional linked-record and origin ids, with their fonds,
 * become the record_id, fond_id, origin_id and origin_fond_id attributes. It is already the strict
 * form, so it returns itself as such.
 */
package cz.sollania.portaro.marcxml.model;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Podpole MARC XML appserveru s vyplnenou hodnotou a volitelnym odkazem na zaznam a zaznamem puvodu.
 */
public record StrictVerbisSubfieldMarcDto(

        @JacksonXmlProperty(isAttribute = true)
        @NonNull String code,

        @JacksonXmlText
        @NonNull String value,

        @JacksonXmlProperty(isAttribute = true, localName = "record_id")
        @Nullable UUID recordId,

        @JacksonXmlProperty(isAttribute = true, localName = "fond_id")
        @Nullable Integer fondId,

        @JacksonXmlProperty(isAttribute = true, localName = "origin_id")
        @Nullable UUID originId,

        @JacksonXmlProperty(isAttribute = true, localName = "origin_fond_id")
        @Nullable Integer originFondId

) implements VerbisSubfieldMarcDto {

    public static StrictVerbisSubfieldMarcDto ofWithoutRecord(@NonNull String code, @NonNull String value) {
        // All four link and origin attributes stay null, so existingFondId and
        // existingOriginFondId throw on this subfield.
        return new StrictVerbisSubfieldMarcDto(code, value, null, null, null, null);
    }

    @Override
    public StrictVerbisSubfieldMarcDto toStrictVerbis() {
        return this;
    }
}
