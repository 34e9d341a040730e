/*
 * Parses a JSON string into an object with Jackson, targeting either a plain Class or, for generic
 * types, a TypeReference. Each constructor sets only one of the two. Null or empty input raises
 * EmptySourceForConversionException, and any parse failure is wrapped in a ConversionException.
 */
package cz.sollania.portaro.commons.convert;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;

public class JsonToObjectConverter<E> implements Converter<String, E> {
    
    private final ObjectMapper mapper;
    
    /**
     * Not final because each constructor sets only one of these fields. convert checks clazz first
     * and falls back to typeReference.
     */
    private Class<E> clazz;
    private TypeReference<E> typeReference;
    
    /**
     * @param clazz Pro získání konkrétní třídy, if nested types are needed
     * use {@link #JsonToObjectConverter(TypeReference)} instead.
     */
    public JsonToObjectConverter(ObjectMapper mapper, Class<E> clazz) {
        this.mapper = mapper;
        this.clazz = clazz;
    }
    
    /**
     * @param clazz Pro získání konkrétní třídy, if nested types are needed
     * use {@link #JsonToObjectConverter(TypeReference)} instead.
     */
    public JsonToObjectConverter(Class<E> clazz) {
        // Uses a new default ObjectMapper with no custom configuration.
        this(new ObjectMapper(), clazz);
    }
    
    public JsonToObjectConverter(ObjectMapper mapper, TypeReference<E> typeReference) {
        this.mapper = mapper;
        this.typeReference = typeReference;
    }
    
    public JsonToObjectConverter(TypeReference<E> typeReference) {
        this(new ObjectMapper(), typeReference);
    }

    @Override
    public E convert(String s) {
        // Checked before parsing, so empty input gets its own exception type instead of a Jackson
        // error.
        if (StringUtil.isNullOrEmpty(s)) {
            throw new EmptySourceForConversionException(JsonToObjectConverter.class);
        }
        
        try {
            if (clazz != null) {
                return mapper.readValue(s, clazz);
            } else {
                return mapper.readValue(s, typeReference);
            }
        } catch(Exception ex) {
            // firstNotNull names whichever target was set, and the message quotes the whole JSON
            // input.
            throw new ConversionException(String.format("Cannot convert json '%s' to %s",
                s, ObjectUtil.firstNotNull(clazz, typeReference)), ex);
        }
    }
    
}
