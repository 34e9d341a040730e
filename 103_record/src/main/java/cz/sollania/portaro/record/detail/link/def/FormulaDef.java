/*
 * Record variant of LinkDef that holds a formula producing a FieldValue result; Lombok rejects a
 * null formula.
 */
package cz.sollania.portaro.record.detail.link.def;

import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.value.FieldValue;

import lombok.NonNull;

public record FormulaDef<RES extends FieldValue<?, ?>>(@NonNull Formula<RES> formula) implements LinkDef {

}
