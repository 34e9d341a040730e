/*
 * Jackson serializer that writes a map of last values as a JSON object, whose field for each key
 * holds the value's class name under "@class" and the value under "value", e.g.
 * {"q":{"@class":"java.lang.String","value":"x"}}, so the type can be restored on reading.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Protějšek {@link LastValuesDeserializer}: každou hodnotu zapíše s názvem její třídy, aby ji šlo načíst zpět ve stejném typu.
 */
public class LastValuesSerializer extends JsonSerializer<LinkedHashMap<String, Object>> {

    @Override
    public void serialize(LinkedHashMap<String, Object> lastValues, JsonGenerator generator, SerializerProvider serializers) throws IOException {
        generator.writeStartObject();
        for (Map.Entry<String, Object> entry : lastValues.entrySet()) {
            generator.writeObjectFieldStart(entry.getKey());
            // getClass is called on each value, so values must not be null.
            generator.writeStringField("@class", entry.getValue().getClass().getName());
            generator.writeFieldName("value");
            // Uses Jackson's serializer configured for the value's runtime type.
            serializers.defaultSerializeValue(entry.getValue(), generator);
            generator.writeEndObject();
        }
        generator.writeEndObject();
    }
}
