/*
 * Deserializes an enum from JSON but turns a blank string into null, so an empty value does not
 * fail enum lookup. Any other text is handed back to the context as a read of enumClass, so normal
 * enum binding still applies.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;

import java.io.IOException;

import lombok.NonNull;

public class BlankAsNullEnumJsonDeserializer <T extends Enum<T>> extends StdScalarDeserializer<T> {

    @NonNull
    private final Class<T> enumClass;

    public BlankAsNullEnumJsonDeserializer(
            @NonNull final Class<T> enumClass) {
        super(enumClass);
        this.enumClass = enumClass;
    }

    @Override
    public T deserialize(
            final JsonParser jp,
            final DeserializationContext ctxt) throws IOException {
        final String value = jp.getText();
        // isBlank also treats whitespace-only text such as "  " as blank, not only "".
        if (value.isBlank()) {
            return null;
        }
        return ctxt.readValue(jp, enumClass);
    }

}
