package cz.sollania.portaro.user.role.editor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

import lombok.NonNull;
import lombok.Value;

/**
 * Uroven editace knihovnika (cislo z editorskeho konta); vyssi hodnota je lepsi uroven.
 * Zaznam posledne editovany knihovnikem s urovni X smi dale editovat jen knihovnik se stejnou
 * nebo lepsi urovni.
 */
@Value
@JsonDeserialize(using = EditLevel.ValueDeserializer.class)
public class EditLevel {

    public static final EditLevel WORST = new EditLevel(0);

    int value;

    public static EditLevel fromValue(@NonNull Integer value) {
        return value == WORST.value ? WORST : new EditLevel(value);
    }

    /**
     * True for an equal level too (as FieldDisplayType.isBetterThan), so a librarian may edit a
     * record he or one of his level edited last, and any librarian one of no operation (WORST).
     */
    public boolean isBetterThan(@NonNull EditLevel other) {
        return value >= other.value;
    }

    /**
     * Reads the level as it is written ({"value": 50}, as the user form's object editor of the
     * value sends it back) or as its bare number.
     */
    public static class ValueDeserializer extends StdDeserializer<EditLevel> {

        public ValueDeserializer() {
            super(EditLevel.class);
        }

        @Override
        public EditLevel deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            JsonNode node = ctxt.readTree(p);
            return fromValue((node.isObject() ? node.path("value") : node).asInt());
        }
    }
}
