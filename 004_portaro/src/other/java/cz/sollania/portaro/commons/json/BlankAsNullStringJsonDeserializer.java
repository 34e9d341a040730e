/*
 * Reads a JSON value as text and returns null when that text is blank, and the text itself
 * otherwise.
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
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonNode node = p.readValueAsTree();
        // Whitespace-only strings such as "  " become null; objects and arrays also have blank
        // asText, so they give null too.
        if(node.asText().isBlank()) return null;
        return node.asText();
    }
}
