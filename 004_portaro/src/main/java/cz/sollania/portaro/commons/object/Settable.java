/*
 * Declares a single operation, set, for receiving a new value.
 */
package cz.sollania.portaro.commons.object;

public interface Settable<E> {

	void set(E value);

}
