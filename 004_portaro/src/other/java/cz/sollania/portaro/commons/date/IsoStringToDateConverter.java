/*
 * Parses ISO-8601 instant text into a java.util.Date by delegating to IsoStringToInstantConverter,
 * so malformed text fails with its ConversionException. Date.from keeps only millisecond
 * precision, and the synchronized method runs calls on one instance one at a time.
 */
package cz.sollania.portaro.commons.date;

import java.util.Date;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;
import static lombok.AccessLevel.PUBLIC;

@NoArgsConstructor(access = PUBLIC)
public class IsoStringToDateConverter implements Converter<String, Date> {
	
	@NonNull
	private final IsoStringToInstantConverter isoStringToInstantConverter = new IsoStringToInstantConverter();
	
	@Override
	public synchronized Date convert(@NonNull String source) {
		return Date.from(requireNonNull(isoStringToInstantConverter.convert(source)));
	}
}
