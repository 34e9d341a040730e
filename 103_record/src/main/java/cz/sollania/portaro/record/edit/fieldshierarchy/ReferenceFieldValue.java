package cz.sollania.portaro.record.edit.fieldshierarchy;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.UUID;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * This field value represents the value of a field referencing another record.
 * @param recordId The ID of the record to be referenced.
 */
@JsonDeserialize(as = ReferenceFieldValue.class)
public record ReferenceFieldValue(@NonNull UUID recordId) implements SetFieldValueRequest {

    /**
     * The JSON key that marks a request as a reference; the deserializer matches on it.
     */
    @UtilityClass
    public static class Fields {
        public static final String recordId = "recordId";
    }
}
