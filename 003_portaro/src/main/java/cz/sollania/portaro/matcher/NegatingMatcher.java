/*
 * Inverts the result of a wrapped matcher and describes itself as "NOT [...]" around the target's
 * text.
 */
package cz.sollania.portaro.matcher;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Matcher neguje hodnotu targetMatcheru.
 */
@RequiredArgsConstructor
public class NegatingMatcher<E> implements DescriptedMatcher<E>, DelegatingMatcher<E, E> {
    @NonNull private final Matcher<E> target;

    @Override
    public Matcher<E> target() {
        return target;
    }

    @Override
    public Optional<String> description() {
        return Optional.of(toString());
    }

    @Override
    public String toString() {
        // With a target whose text is "X" this gives "NOT [X]".
        return "NOT [%s]".formatted(target);
    }

    @Override
    public boolean matches(E item) {
        return !target.matches(item);
    }
}
