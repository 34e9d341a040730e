/*
 * Parses a JSON string into a target object with Jackson. The target is given either as a Class
 * or, for generic types, as a TypeReference. Each constructor sets exactly one of the two, and the
 * one-argument constructors create their own plain ObjectMapper.
 */
package cz.sollania.portaro.commons.convert;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.util.StringUtil;

import org.springframework.core.convert.converter.Converter;

public class JsonToObjectConverter <E>  implements Converter<String, E> {

    private final ObjectMapper mapper;
    /**
     * Exactly one of clazz and typeReference is non-null. convert decides which readValue overload
     * to use by testing clazz.
     */
    private Class<E> clazz;
    private TypeReference<E> typeReference;

    public JsonToObjectConverter(ObjectMapper mapper, Class<E> clazz) {
        this.mapper = mapper;
        this.clazz = clazz;
    }

    public JsonToObjectConverter(Class<E> clazz) {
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
        // Null or empty input is rejected before Jackson sees it, with a dedicated exception type
        // instead of a parse error.
        if (StringUtil.isNullOrEmpty(s)) {
            throw new EmptySourceForConversionException(JsonToObjectConverter.class);
        }
        try {
            if (clazz != null) {
                return mapper.readValue(s, clazz);
            } else {
                return mapper.readValue(s, typeReference);
            }
        } catch (Exception ex) {
            // Any parse or mapping failure is wrapped together with its cause. The message
            // contains the full input text and whichever of clazz or typeReference is set.
            throw new ConversionException(String.format("Cannot convert json '%s' to %s", s, ObjectUtil.firstNotNull(clazz, typeReference)), ex);
        }
    }

}
