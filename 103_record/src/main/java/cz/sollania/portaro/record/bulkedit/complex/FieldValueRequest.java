/*
 * Closed set of value forms: a plain string or a list of nested subfield edits.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = FieldValueRequestJsonDeserializer.class)
public sealed interface FieldValueRequest permits StringFieldValueRequest, SubfieldsFieldValueRequest {

}
