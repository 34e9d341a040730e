/*
 * Wraps one fixed value as a Provider that can only be built through ofNull or of. get returns
 * that value, which Jackson writes under the value property name, and toString prints it, or
 * "null" when it is absent.
 */
package cz.sollania.portaro.commons.object;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class StaticProvider<E> implements Provider<E> {

    public static <E> StaticProvider<E> ofNull() {
        return new StaticProvider<>(null);
    }

    /**
     * Lombok's NonNull check makes of reject a null argument, so use ofNull for an empty provider.
     */
    public static <E> StaticProvider<@NonNull E> of(@NonNull E value) {
        return new StaticProvider<>(value);
    }

    private final E value;

    @Override
    @JsonProperty(Valuable.PROPERTY_VALUE)
    public E get() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
