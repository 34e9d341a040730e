/*
 * Passes objects that are instances of the given class or any subtype; null fails because
 * Class.isInstance returns false for it.
 */
package cz.sollania.portaro.commons.object.filter;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class InstanceOfPredicate<E> implements Predicate<E> {

    @NonNull
    private final Class clazz;

    @Override
    public boolean test(E object) {
        return clazz.isInstance(object);
    }

}
