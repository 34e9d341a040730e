/*
 * Converts text to java.util.UUID through UUID.fromString. Empty input becomes
 * EmptySourceForConversionException, and parse failures become ConversionException. A shared
 * INSTANCE, created through a private constructor, also backs DELIMITED_LIST_CONVERTER.
 */
package cz.sollania.portaro.commons.convert;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StringToUuidConverter implements Converter<String, UUID>, Serializable {
	
	public static final StringToUuidConverter INSTANCE = new StringToUuidConverter();
	
	/**
	 * Splits on commas with blank items rejected, then converts each item with INSTANCE. It uses
	 * its own list converter because the builder methods change the converter they are called on.
	 */
	public static final Converter<String, List<UUID>> DELIMITED_LIST_CONVERTER =
		new ChainingConverter<>(new StringToStringListConverter(",").throwOnBlankItems(), new ListToModifiedListConverter<>(StringToUuidConverter.INSTANCE))
			.throwWhenNull();

	@NonNull
	@Override
	public UUID convert(@NonNull String source) {
		if (source.isEmpty()) {
			throw new EmptySourceForConversionException(getClass());
		}
		try {
			return UUID.fromString(source);
		} catch (IllegalArgumentException e) {
			throw new ConversionException("Cannot convert \"%s\" to UUID".formatted(source), e);
		}
	}
	
	public static boolean isUuid(@NonNull String source) {
		// Stricter than convert: only lowercase hex with version 1 to 5 and variant 8, 9, a or b
		// matches. An uppercase UUID that convert accepts therefore returns false.
		return source.matches("^[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$");
	}
}
