package cz.sollania.portaro.record.edit.fieldshierarchy;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Represents a request to set a field value in a record.
 * This interface is sealed to allow only specific implementations.
 */
@JsonDeserialize(using = SetFieldValueRequestJsonDeserializer.class)
public sealed interface SetFieldValueRequest permits ReferenceFieldValue, ContentFieldValue {

}
