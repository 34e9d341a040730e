/*
 * Passes objects equal to a fixed non-null value via Objects.equals, so null input always fails.
 * Lombok derives equality between two such predicates from their desired values.
 */
package cz.sollania.portaro.commons.object.filter;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@EqualsAndHashCode
public class EqualsPredicate<E> implements Predicate<E> {

    @NonNull
    private final E desiredValue;

    @Override
    public boolean test(E object) {
        return Objects.equals(object, desiredValue);
    }

}
