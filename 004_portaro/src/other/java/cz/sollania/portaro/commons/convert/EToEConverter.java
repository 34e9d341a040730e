/*
 * Identity converter that returns its input unchanged, with a list factory.
 */
package cz.sollania.portaro.commons.convert;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník, který nic neprovádí. Jeho výstupem je jeho vstup.
 */
public class EToEConverter<E> implements Converter<E, E> {
    
    public static <E> Converter<List<? extends E>, List<E>> forList() {
        // Copies the elements into a new unmodifiable list; Collectors.toUnmodifiableList throws
        // NullPointerException on a null element.
        return source -> source.stream().collect(Collectors.toUnmodifiableList());
    }
    
    @Override
    public E convert(E source) {
        return source;
    }
    
    @Override
    public String toString() {
        return "Identity converter";
    }
}
