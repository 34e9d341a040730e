/*
 * Formats a java.util.Date as ISO-8601 text in UTC by converting it to an Instant and delegating
 * to InstantToIsoStringConverter. The output ends in "Z" and includes a millisecond fraction only
 * when it is non-zero.
 */
package cz.sollania.portaro.commons.date;

import java.util.Date;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static lombok.AccessLevel.PUBLIC;

@NoArgsConstructor(access = PUBLIC)
public class DateToIsoStringConverter implements Converter<Date, String> {
	
	@NonNull
	private final InstantToIsoStringConverter instantToIsoStringConverter = new InstantToIsoStringConverter();

	@Override
	public String convert(@NonNull Date source) {
		return instantToIsoStringConverter.convert(source.toInstant());
	}
}
