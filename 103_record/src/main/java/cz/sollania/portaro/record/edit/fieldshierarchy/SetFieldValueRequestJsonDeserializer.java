/*
 * Reads one JSON object into a tree and picks the SetFieldValueRequest subtype by its only key. An
 * object with just recordId becomes a ReferenceFieldValue, one with just value becomes a
 * ContentFieldValue, and any other shape fails with a parse exception.
 */
package cz.sollania.portaro.record.edit.fieldshierarchy;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

/**
 * This custom deserializer is used to differentiate between different instances of {@link SetFieldValueRequest}.
 */
public class SetFieldValueRequestJsonDeserializer extends StdScalarDeserializer<SetFieldValueRequest> {

    protected SetFieldValueRequestJsonDeserializer() {
        super(SetFieldValueRequest.class);
    }

    @Override
    public SetFieldValueRequest deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        final ObjectCodec mapper = p.getCodec();
        final JsonNode node = mapper.readTree(p);
        // The size check makes objects with both keys, extra keys or no keys match neither branch;
        // {"value": 5} has size 1 and reaches the second check.
        if (node.size() == 1 && node.has(ReferenceFieldValue.Fields.recordId)) {
            return mapper.treeToValue(node, ReferenceFieldValue.class);
        }
        if (node.size() == 1 && node.has(ContentFieldValue.Fields.value)) {
            return mapper.treeToValue(node, ContentFieldValue.class);
        }
        throw new JsonParseException(p, "SetFieldValueRequest has no value");
    }
}
