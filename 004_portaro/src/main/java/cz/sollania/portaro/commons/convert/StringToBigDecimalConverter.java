/*
 * Parses text into a BigDecimal through its String constructor, so "1.50" keeps scale 2; malformed
 * text throws NumberFormatException.
 */
package cz.sollania.portaro.commons.convert;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class StringToBigDecimalConverter implements Converter<String, BigDecimal>, Serializable {

    @Override
    public BigDecimal convert(@NonNull String source) {
        return new BigDecimal(source);
    }
}
