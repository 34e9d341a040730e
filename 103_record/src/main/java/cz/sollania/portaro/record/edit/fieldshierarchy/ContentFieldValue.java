package cz.sollania.portaro.record.edit.fieldshierarchy;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import cz.sollania.portaro.commons.object.ValuableRecord;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * This field value represents the value of a field defining content (or truly a value).
 * @param value The value to set.
 */
@JsonDeserialize(as = ContentFieldValue.class)
public record ContentFieldValue<E> (@NonNull E value) implements SetFieldValueRequest, ValuableRecord<E> {

    /**
     * The JSON key the deserializer looks for to pick this variant; renaming the record component
     * without updating this constant breaks detection.
     */
    @UtilityClass
    public static class Fields {
        public static final String value = "value";
    }
}
