/*
 * Immutable record holding one value, exposed through ValuableRecord's accessors.
 */
package cz.sollania.portaro.commons.object;

public record StaticValue<E>(E value) implements ValuableRecord<E> {

}
