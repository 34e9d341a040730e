package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

/**
 * Reads a JSON string and maps the empty string to null; any other text, whitespace included, stays as it is.
 */
public class EmptyAsNullStringJsonDeserializer extends StdScalarDeserializer<String> {

    public EmptyAsNullStringJsonDeserializer() {
        super(String.class);
    }

    @Override
    public String deserialize(
            final JsonParser p,
            final DeserializationContext ctxt) throws IOException {
        final String value = p.getValueAsString();
        if (value == null || value.isEmpty()) {
            return null;
        }
        return value;
    }

}
