/*
 * Writes any value of type S as a single JSON string, whose text is produced by the given Spring
 * converter; the class passed to the constructor is the type Jackson registers it for.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.springframework.core.convert.converter.Converter;

public class ConverterToStringJsonSerializer<S> extends StdSerializer<S> {

    private Converter<S, ? extends String> converter;

    public ConverterToStringJsonSerializer(Class<S> clazz, Converter<S, ? extends String> converter) {
        super(clazz);
        this.converter = converter;
    }

    @Override
    public void serialize(S value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(converter.convert(value));
    }
}
