/*
 * Converts an Ordered object to the Integer from its getOrder(); a null source fails with
 * NullPointerException.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.object.Ordered;

import org.springframework.core.convert.converter.Converter;

public class OrderedToOrderConverter<S extends Ordered> implements Converter<S, Integer> {

    @Override
    public Integer convert(Ordered source) {
        return source.getOrder();
    }
}
