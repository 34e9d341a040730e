/*
 * Serializes a value of type S as one JSON string produced by a Spring Converter. The class given
 * to the constructor is registered with StdSerializer as the handled type, and each serialize call
 * writes the converter's result as a single string token.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class ToStringConvertingJsonSerializer<S> extends StdSerializer<S> {


    @NonNull
    private final Converter<S, ? extends String> converter;

    public ToStringConvertingJsonSerializer(
            @NonNull final Class<S> clazz,
            @NonNull final Converter<S, ? extends String> converter) {
        super(clazz);
        this.converter = converter;
    }

    @Override
    public void serialize(
            final S value,
            final JsonGenerator gen,
            final SerializerProvider provider) throws IOException {
        // If the converter returns null, the generator writes a JSON null instead of a string.
        gen.writeString(converter.convert(value));
    }

}
