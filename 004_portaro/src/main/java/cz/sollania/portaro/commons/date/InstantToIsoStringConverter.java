/*
 * Formats an Instant with Instant.toString, which gives ISO-8601 UTC text ending in "Z". A null
 * argument is rejected by Lombok's @NonNull check before any formatting.
 */
package cz.sollania.portaro.commons.date;

import java.time.Instant;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PUBLIC;

@NoArgsConstructor(access = PUBLIC)
public class InstantToIsoStringConverter implements Converter<Instant, String> {

	@Override
	public String convert(@NonNull Instant instant) {
		return instant.toString();
	}
}
