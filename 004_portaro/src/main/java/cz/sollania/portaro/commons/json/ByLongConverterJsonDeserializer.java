/*
 * Reads the current JSON token as a long and turns it into E with a single Spring converter; there
 * is no separate string path, so the parser's own long reading decides what input is accepted.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import org.springframework.core.convert.converter.Converter;

public class ByLongConverterJsonDeserializer<E> extends StdScalarDeserializer<E> {

    private final Converter<Long, E> converter;

    public ByLongConverterJsonDeserializer(Class<?> vc, Converter<Long, E> converter) {
        super(vc);
        this.converter = converter;
    }

    @Override
    public E deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Reading errors and conversion errors alike are rethrown as a RuntimeException that names
        // the token text and the handled class.
        try {
            return converter.convert(jp.getLongValue());
        } catch (Exception e) {
            throw new RuntimeException(String.format("Problem while conversion of %s to type %s", jp.getText(), handledType().getName()), e);
        }
    }
}
