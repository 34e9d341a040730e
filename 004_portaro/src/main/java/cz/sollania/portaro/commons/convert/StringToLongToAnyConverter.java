/*
 * Chains a default StringToLongConverter with a caller's Long converter, so text is parsed to a
 * Long first and then converted further.
 */
package cz.sollania.portaro.commons.convert;

import org.springframework.core.convert.converter.Converter;

public class StringToLongToAnyConverter<E> extends ChainingConverter<String, Long, E> implements Converter<String, E> {

    public StringToLongToAnyConverter(Converter<Long, E> longToAnyConverter) {
        super(new StringToLongConverter(), longToAnyConverter);
    }
}
