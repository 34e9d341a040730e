/*
 * Parses ISO-8601 instant text, such as text ending in "Z", with Instant.parse. Any parse failure
 * is wrapped in a ConversionException that quotes the input.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.time.Instant;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PUBLIC;

@NoArgsConstructor(access = PUBLIC)
public class IsoStringToInstantConverter implements Converter<String, Instant> {
	
	@Override
	public synchronized Instant convert(@NonNull String source) {
		// A null source fails Lombok's @NonNull check before this try block, so it surfaces as a
		// NullPointerException, not a ConversionException.
		try {
			return Instant.parse(source);
		} catch (Exception e) {
			throw new ConversionException(String.format("Cannot convert \"%s\" to instant, given string is probably not ISO format", source), e);	
		}
	}
}
