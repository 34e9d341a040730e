/*
 * Reads a FieldValueRequest by looking at the current JSON token. A string becomes a
 * StringFieldValueRequest, and an array becomes a SubfieldsFieldValueRequest of nested field
 * edits.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;
import java.util.List;

public class FieldValueRequestJsonDeserializer extends StdScalarDeserializer<FieldValueRequest> {

    public FieldValueRequestJsonDeserializer() {
        super(FieldValueRequest.class);
    }

    @Override
    public FieldValueRequest deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        if (p.getCurrentToken() == JsonToken.VALUE_STRING) {
            return new StringFieldValueRequest(p.getText());
        } else if (p.getCurrentToken() == JsonToken.START_ARRAY) {
            // Each array element is read as a full field edit, and its own value comes back
            // through this deserializer, so the nesting depth follows the JSON.
            List<FieldComplexBulkeditRequest> fields = ctxt.readValue(
                    p,
                    ctxt.getTypeFactory().constructCollectionType(List.class, FieldComplexBulkeditRequest.class)
            );

            return new SubfieldsFieldValueRequest(fields);
        } else {
            // Any other token, such as a number or an object, goes to Jackson's unexpected-token
            // handling, which raises an input error unless a problem handler supplies a value.
            return (FieldValueRequest) ctxt.handleUnexpectedToken(getValueType(ctxt), p);
        }
    }

}
