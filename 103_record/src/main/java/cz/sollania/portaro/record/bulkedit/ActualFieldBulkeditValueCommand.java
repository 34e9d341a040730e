/*
 * Wraps one field value command as the leaf value of a bulk edit.
 */
package cz.sollania.portaro.record.bulkedit;

import cz.sollania.portaro.record.detail.value.FieldValueCommand;

import lombok.NonNull;

public record ActualFieldBulkeditValueCommand(@NonNull FieldValueCommand fieldValueCommand) implements FieldBulkeditValueCommand {
}
