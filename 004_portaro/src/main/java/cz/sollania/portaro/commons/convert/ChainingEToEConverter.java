/*
 * Applies a list of same-type converters one after another, each getting the previous one's
 * output, so it can only chain converters whose input and output types match.
 */
package cz.sollania.portaro.commons.convert;

import java.util.Arrays;
import java.util.List;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Převodník, který převede zdroj pomocí prvního převodníku v řetězu, výsledek převede
 * druhým atd.
 */
public class ChainingEToEConverter<E> implements Converter<E, E> {
    
    private final List<Converter<E, E>> chain;
    
    public ChainingEToEConverter(List<Converter<E, E>> chain) {
        // Spring's Assert rejects a null or empty list with IllegalArgumentException.
        Assert.notEmpty(chain, "Converter chain cannot be empty");
        this.chain = chain;
    }
    
    public ChainingEToEConverter(Converter<E, E>... chain) {
        this(Arrays.asList(chain));
    }
    
    
    @Override
    public E convert(E source) {
        E intermediate = source;
        // Nulls are passed on unchecked; with converters [a, b] the result is
        // b.convert(a.convert(source)).
        for (Converter<E, E> converter : chain) {
            intermediate = converter.convert(intermediate);
        }
        return intermediate;
    }
}
