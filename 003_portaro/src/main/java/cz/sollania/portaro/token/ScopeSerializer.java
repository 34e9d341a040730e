/*
 * Jackson serializer that writes a Scope as a single JSON string of its space-joined values, which
 * Scope's JsonCreator parse reads back.
 */
package cz.sollania.portaro.token;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

public class ScopeSerializer extends StdSerializer<Scope> {

    public ScopeSerializer() {
        this(null);
    }

    public ScopeSerializer(Class<Scope> t) {
        super(t);
    }

    @Override
    public void serialize(Scope value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(value.toString());
    }

    @Override
    public boolean isEmpty(SerializerProvider provider, Scope value) {
        // Null and empty scopes both count as empty, so Jackson settings that skip empty values
        // can leave them out.
        if (value == null) {
            return true;
        }
        return value.isEmpty();
    }

}
