/*
 * Narrows SettableProvider to the case where set and provided types match.
 */
package cz.sollania.portaro.commons.object;

public interface SameTypeSettableProvider<E> extends SettableProvider<E, E> {
}
