/*
 * Provides identity conversion. create() returns a converter that gives back its argument as is,
 * and forList() returns one that copies a list into an unmodifiable list.
 */
package cz.sollania.portaro.commons.convert;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class EToEConverter<E> implements Converter<E, E> {

    public static <E> Converter<List<? extends E>, List<E>> forList() {
        // toUnmodifiableList throws a NullPointerException if any element is null. The copy also
        // detaches the result from later changes to the source list.
        return list -> list.stream().collect(Collectors.toUnmodifiableList());
    }

    public static <E> EToEConverter<E> create() {
        return new EToEConverter<>();
    }

    @Override
    public E convert(@lombok.NonNull E source) {
        return source;
    }

    @Override
    public String toString() {
        return "Identity";
    }

}
