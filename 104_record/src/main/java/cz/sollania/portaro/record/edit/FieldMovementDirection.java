/*
 * Enum with two constants, UP and DOWN, naming the direction of a field movement.
 */
package cz.sollania.portaro.record.edit;

public enum FieldMovementDirection {
    UP, DOWN
}
