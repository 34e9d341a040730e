/*
 * Turns a JSON scalar into a value of type E through Spring converters. A JSON string goes to the
 * optional string converter, and every other token is read as an int and goes to the int
 * converter. The class given to the constructor is the handled type and also appears in error
 * messages. For example, 5 calls fromIntConverter.convert(5), while "5" calls
 * fromStringConverter.convert("5").
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.io.IOException;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

public class ByIntConverterJsonDeserializer<E> extends StdScalarDeserializer<E> {

    @NonNull
    private final Converter<Integer, E> fromIntConverter;

    @Nullable
    private final Converter<String, E> fromStringConverter;

    /**
     * Without a string converter, any JSON string input ends in a ConversionException.
     */
    public ByIntConverterJsonDeserializer(@NonNull Class<?> vc, @NonNull Converter<Integer, E> fromIntConverter) {
        this(vc, fromIntConverter, null);
    }

    public ByIntConverterJsonDeserializer(@NonNull Class<?> vc, @NonNull Converter<Integer, E> fromIntConverter, @Nullable Converter<String, E> fromStringConverter) {
        super((Class<?>) vc);
        this.fromIntConverter = fromIntConverter;
        this.fromStringConverter = fromStringConverter;
    }

    @Override
    public E deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        if(jp.getCurrentToken() == JsonToken.VALUE_STRING) {
            //if the value is string, we use the fromStringConverter, if the converter is not set, throw ConversionException
            String stringValue = jp.getValueAsString();
            // Failures from the string converter propagate as they are, unlike the int branch
            // below.
            if(fromStringConverter != null) {
                return fromStringConverter.convert(stringValue);
            } else {
                throw new ConversionException(String.format("Cannot convert json string value %s - fromStringConverter is not set", stringValue));
            }
        } else {
            // getIntValue fails on tokens that are not numbers, such as a boolean; that failure
            // and any converter failure are wrapped together with the raw token text and the
            // target class name.
            try {
                return fromIntConverter.convert(jp.getIntValue());
            } catch (Exception e) {
                throw new RuntimeException(String.format("Problem while conversion of %s to type %s", jp.getText(), handledType().getName()), e);
            }
        }
    }
}
