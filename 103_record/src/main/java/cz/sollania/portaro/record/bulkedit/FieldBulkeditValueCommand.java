/*
 * Closed set of bulk edit values: either nested subfield commands or one leaf value.
 */
package cz.sollania.portaro.record.bulkedit;

public sealed interface FieldBulkeditValueCommand permits SubfieldsFieldBulkeditValueCommand, ActualFieldBulkeditValueCommand {
}
