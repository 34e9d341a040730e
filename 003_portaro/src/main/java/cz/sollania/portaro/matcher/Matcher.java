package cz.sollania.portaro.matcher;

/**
 * Rozhoduje, zda položka vyhovuje podmínce.
 *
 * @param <E> Typ porovnávaného objektu
 */
@FunctionalInterface
public interface Matcher<E> {

    boolean matches(E item);
}
