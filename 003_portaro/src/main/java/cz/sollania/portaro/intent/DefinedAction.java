/*
 * Marker interface implemented by the go-to, identified and mapped action records.
 */
package cz.sollania.portaro.intent;

public interface DefinedAction {
}
