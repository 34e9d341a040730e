/*
 * Joins Settable and Provider, letting the input and output types differ.
 */
package cz.sollania.portaro.commons.object;

public interface SettableProvider<I, O> extends Settable<I>, Provider<O> {
}
