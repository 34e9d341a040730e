/*
 * LinkDef pairing two non-null field type ids: one for the link field and one for the linked
 * record's field.
 */
package cz.sollania.portaro.record.detail.link.def;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public record SpecificFieldLinkDef(@NonNull FieldTypeId linkFieldTypeId,
                                   @NonNull FieldTypeId linkedRecordFieldTypeId) implements LinkDef {

}
