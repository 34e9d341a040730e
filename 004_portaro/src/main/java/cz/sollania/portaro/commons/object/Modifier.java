/*
 * Returns a value of the same type, derived from the given one.
 */
package cz.sollania.portaro.commons.object;

public interface Modifier<E> {

	E modify(E value);

}
