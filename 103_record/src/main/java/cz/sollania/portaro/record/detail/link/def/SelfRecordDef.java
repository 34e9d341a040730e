/*
 * LinkDef variant holding one target field type id, which Lombok requires to be non-null.
 */
package cz.sollania.portaro.record.detail.link.def;

import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public record SelfRecordDef(@NonNull FieldTypeId targetFieldTypeId) implements LinkDef {

}
