/*
 * Deserializes a JSON value into a String, returning null when its text is empty or whitespace
 * only and the text unchanged otherwise.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

public class BlankAsNullStringJsonDeserializer extends StdScalarDeserializer<String> {

    public BlankAsNullStringJsonDeserializer() {
        super(String.class);
    }

    @Override
    public String deserialize(
            final JsonParser p,
            final DeserializationContext ctxt) throws IOException {
        // The whole value is read as a tree, so non-string tokens are accepted too; for example a
        // number 12 yields "12".
        final JsonNode node = p.readValueAsTree();
        if (node.asText().isBlank()) {
            return null;
        }
        return node.asText();
    }

}
