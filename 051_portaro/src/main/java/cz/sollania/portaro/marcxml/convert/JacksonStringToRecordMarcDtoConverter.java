package cz.sollania.portaro.marcxml.convert;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import cz.sollania.portaro.marcxml.model.LenientVerbisRecordMarcDto;
import cz.sollania.portaro.marcxml.model.RecordMarcDto;
import cz.sollania.portaro.marcxml.model.StrictVerbisRecordMarcDto;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

/**
 * Reads a MARC XML record (element record) into its dto with Jackson XML. The strict variant refuses
 * unknown elements and attributes, the lenient one skips them.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class JacksonStringToRecordMarcDtoConverter<T extends RecordMarcDto> implements Converter<String, T> {

    @NonNull ObjectMapper xmlMapper;
    @NonNull Class<T> targetType;

    public static JacksonStringToRecordMarcDtoConverter<StrictVerbisRecordMarcDto> ofStrict() {
        XmlMapper mapper = new XmlMapper(textAsValue());
        mapper.enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return new JacksonStringToRecordMarcDtoConverter<>(mapper, StrictVerbisRecordMarcDto.class);
    }

    public static JacksonStringToRecordMarcDtoConverter<LenientVerbisRecordMarcDto> ofLenientVerbis() {
        XmlMapper mapper = new XmlMapper(textAsValue());
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return new JacksonStringToRecordMarcDtoConverter<>(mapper, LenientVerbisRecordMarcDto.class);
    }

    /** The text of an element binds to the records' component "value" (a record can't take @JacksonXmlText under the default name ""). */
    private static JacksonXmlModule textAsValue() {
        JacksonXmlModule module = new JacksonXmlModule();
        module.setXMLTextElementName("value");
        return module;
    }

    @Override
    public @NonNull T convert(@NonNull String source) {
        try {
            return xmlMapper.readValue(source, targetType);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Invalid MARC XML record: " + e.getOriginalMessage(), e);
        }
    }
}
