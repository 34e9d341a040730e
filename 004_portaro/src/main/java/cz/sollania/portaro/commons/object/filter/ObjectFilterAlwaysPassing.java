/*
 * Predicate that accepts every object, null included, without inspecting it.
 */
package cz.sollania.portaro.commons.object.filter;

import java.util.function.Predicate;

public class ObjectFilterAlwaysPassing<E> implements Predicate<E> {

    @Override
    public boolean test(E object) {
        return true;
    }

}
