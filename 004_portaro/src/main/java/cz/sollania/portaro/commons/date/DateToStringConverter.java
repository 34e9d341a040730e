/*
 * Formats a Date with the injected SimpleDateFormat, so that format's pattern, locale and time
 * zone decide the output. The one instance is reused for every call.
 */
package cz.sollania.portaro.commons.date;

import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class DateToStringConverter implements Converter<Date, String> {	

	@NonNull
	private final SimpleDateFormat dateFormat;
	
	@Override
	public String convert(@NonNull Date source) {
		return dateFormat.format(source);
	}
}
