/*
 * Builds E from a string identifier, which is either a plain scalar or the "id" field of a JSON
 * object, and passes it to one Spring converter.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.springframework.core.convert.converter.Converter;

public class ByStringConverterJsonDeserializer<E> extends StdScalarDeserializer<E> {

    private final Converter<String, E> converter;

    public ByStringConverterJsonDeserializer(Class<?> vc, Converter<String, E> converter) {
        super(vc);
        this.converter = converter;
    }

    @Override
    public E deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        String id = null;
        // An object is read whole as a tree, so the parser moves past all of it; only its id is
        // kept and the other fields are ignored, so {"id": 7, "name": "x"} gives "7".
        if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
            ObjectNode node = jp.getCodec().readTree(jp);
            JsonNode idNode = node.path("id");
            if(idNode != null) {
                // A missing or JSON null id gives null, which the converter then receives.
                id = (idNode.isMissingNode() || idNode.isNull()) ?
                    null : idNode.asText();
            }
        } else {
            id = jp.getValueAsString();
        }
        return converter.convert(id);
    }
}
