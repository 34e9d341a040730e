/*
 * Builds a value of type E from a string id, using a Spring Converter. The JSON may be a plain
 * scalar or an object carrying an "id" property. For an object the tree is read and "id" is
 * extracted; for any other token the parser's string value is used. A missing or null id reaches
 * the converter as null.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class FromStringConvertingJsonDeserializer<E> extends StdScalarDeserializer<E> {

    @NonNull
    private final Converter<String, E> converter;

    /**
     * vc is only passed to the superclass as the handled type; nothing checks it against E.
     */
    public FromStringConvertingJsonDeserializer(Class<?> vc, @NonNull Converter<String, E> converter) {
        super((Class<?>) vc);
        this.converter = converter;
    }

    @Override
    public E deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        String id = null;

        //podpora deserializace pro new format
        if(jp.getCurrentToken() == JsonToken.START_OBJECT){
            ObjectNode node = jp.getCodec().readTree(jp);

            // path never returns null, so the null check always passes. A missing "id" gives a
            // MissingNode, so {} and {"id":null} both give a null id, while {"id":5} gives "5".
            final JsonNode idNode = node.path("id");
            if (idNode != null) {
                id = idNode.isMissingNode() ? null
                        : idNode.isNull() ?
                        null : idNode.asText();
            }
        }
        //default
        else id = jp.getValueAsString();

        // The converter is called even when id is null.
        return converter.convert(id);
    }
}
