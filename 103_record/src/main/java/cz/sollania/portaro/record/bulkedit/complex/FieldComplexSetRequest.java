/*
 * Names the field type to write and the value for it. The value is either a plain string or, as
 * the schema example shows, a JSON array of nested field edits for subfields such as d245.a and
 * d245.b.
 */
package cz.sollania.portaro.record.bulkedit.complex;

import cz.sollania.portaro.record.detail.FieldTypeId;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

/**
 * The value is decoded by the custom deserializer attached to FieldValueRequest, so the array form
 * recurses back into FieldComplexBulkeditRequest.
 */
public record FieldComplexSetRequest(@Schema(description = "Field definition", example = "d245")
                                     @NotNull FieldTypeId type,
                                     @Schema(description = "Value to be set", example = """
                                             [
                                                 {
                                                     "reusing": [{"type": "d245.a"}],
                                                     "set": {"type": "d245.a", "value": "New Book"}
                                                 },
                                                 {
                                                     "reusing": [{"type": "d245.b"}],
                                                     "set": {"type": "d245.b", "value": "Newest of them all!"}
                                                 }
                                             ]
                                             """)
                                     @NotNull @Valid FieldValueRequest value) {

}
