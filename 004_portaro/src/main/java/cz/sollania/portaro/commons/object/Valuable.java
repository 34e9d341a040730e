/*
 * Contract for objects exposing one value; fromValue wraps it in a StaticValue.
 */
package cz.sollania.portaro.commons.object;

public interface Valuable<E> {

    String PROPERTY_VALUE = "value";

    static <T> Valuable<T> fromValue(T value) {
        return new StaticValue<T>(value);
    }

    E getValue();

}
