/*
 * Rebuilds the lastValues map of KeysetPaging from a JSON object in which each property holds a
 * wrapper with an "@class" class name and a "value" payload. The whole object is first read as a
 * tree. Each property is then turned into an instance of the named class and stored under its
 * property name, and the LinkedHashMap keeps the JSON property order.
 */
package cz.sollania.portaro.search;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LastValuesDeserializer extends JsonDeserializer<LinkedHashMap<String, Object>> {

    @Override
    public LinkedHashMap<String, Object> deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        JsonNode root = parser.getCodec().readTree(parser);
        Iterator<Map.Entry<String, JsonNode>> fields = root.properties().iterator();

        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            String key = field.getKey();
            JsonNode valueNode = field.getValue();
            String className = valueNode.get("@class").asText();
            JsonNode actualValueNode = valueNode.get("value");

            try {
                // If the named class cannot be loaded, the failure is rethrown as an IOException,
                // so it surfaces as a failure to read the input.
                Class<?> clazz = Class.forName(className);
                Object value = parser.getCodec().treeToValue(actualValueNode, clazz);
                result.put(key, value);
            } catch (ClassNotFoundException e) {
                throw new IOException("Unknown class: " + className, e);
            }
        }
        return result;
    }

}
