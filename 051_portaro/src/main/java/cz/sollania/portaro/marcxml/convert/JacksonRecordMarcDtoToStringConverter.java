/*
 * Serializes a record dto of any RecordMarcDto subtype to XML text with one XmlMapper created per
 * converter.
 */
package cz.sollania.portaro.marcxml.convert;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import cz.sollania.portaro.marcxml.model.RecordMarcDto;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Writes a MARC XML record dto (element record) as XML text with Jackson XML.
 */
public class JacksonRecordMarcDtoToStringConverter<T extends RecordMarcDto> implements Converter<T, String> {

    @NonNull private final XmlMapper xmlMapper = new XmlMapper();

    @Override
    public @NonNull String convert(@NonNull T source) {
        try {
            return xmlMapper.writeValueAsString(source);
        } catch (JsonProcessingException e) {
            // A dto that Jackson cannot write counts as a programming error, so the checked
            // exception becomes an unchecked one that keeps Jackson's message and cause.
            throw new IllegalStateException("MARC XML record cannot be written: " + e.getOriginalMessage(), e);
        }
    }
}
