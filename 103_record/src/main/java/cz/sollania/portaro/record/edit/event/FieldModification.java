/*
 * Sealed root of the modification kinds; each carries a new value, an old value, or both.
 */
package cz.sollania.portaro.record.edit.event;

public sealed interface FieldModification permits NewValuedFieldModification, OldValuedFieldModification {

}
