/*
 * Spring converter that parses a string into a BigDecimal, wrapping any parsing failure in
 * ConversionException with the input and the cause.
 */
package cz.sollania.portaro.number;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.math.BigDecimal;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

public class StringToBigDecimalConverter implements Converter<String, BigDecimal> {

	@NonNull
	public static final StringToBigDecimalConverter INSTANCE = new StringToBigDecimalConverter();
	
	@NonNull
	@Override
	public BigDecimal convert(@NonNull String source) {
		try {
			// Accepts plain and exponent forms such as "12.50" or "1E3"; surrounding whitespace
			// makes it throw.
			return new BigDecimal(source);
		} catch (Exception e) {
			throw new ConversionException("Cannot convert string '%s' to long: %s".formatted(source, e.getMessage()), e);
		}
	}

}
