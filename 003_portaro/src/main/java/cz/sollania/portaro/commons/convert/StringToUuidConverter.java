/*
 * Parses canonical lowercase UUID strings. A cheap check for length 36, a hyphen and lowercase
 * text runs before UUID.fromString. isUuid adds a regex that limits the version digit to 1–7 and
 * the variant digit to 8, 9, a or b, and tryFromString relies on that regex. A shared INSTANCE and
 * a comma-delimited list converter built on it are exposed.
 */
package cz.sollania.portaro.commons.convert;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class StringToUuidConverter implements Converter<String, UUID>, Serializable {

    public static final StringToUuidConverter INSTANCE = new StringToUuidConverter();

    /**
     * Splits on commas only and trims each item. Blank items throw before any UUID parsing, so
     * "x,,y" fails at the splitting stage.
     */
    public static final Converter<String, List<UUID>> DELIMITED_LIST_CONVERTER = new ChainingConverter<>(
            new StringToStringListConverter(StringToStringListConverter.DELIMITER_COMMA).throwOnBlankItems(),
            new ListToModifiedListConverter<>(INSTANCE)
    ).throwWhenNull();

    @Override
    @lombok.NonNull
    public UUID convert(@lombok.NonNull String source) {
        if (source.isEmpty()) {
            throw new EmptySourceForConversionException(this.getClass());
        }
        return fromString(source);
    }

    public static @lombok.NonNull UUID fromString(@lombok.NonNull String source) {
        // The pre-check also rejects uppercase UUIDs here, even though UUID.fromString would
        // accept them.
        if (!canBeUuidFast(source)) {
            throw new ConversionException("Cannot convert \"%s\" to UUID, given string is not UUID".formatted(source));
        }
        try {
            return UUID.fromString(source);
        } catch (IllegalArgumentException e) {
            throw new ConversionException("Cannot convert \"%s\" to UUID".formatted(source), e);
        }
    }

    public static Optional<UUID> tryFromString(@lombok.NonNull String source) {
        if (!isUuid(source)) return Optional.empty();
        // Input reaching this line has already matched the strict regex, so parsing is done
        // without a surrounding catch.
        return Optional.of(UUID.fromString(source));
    }

    public static boolean isUuid(@lombok.NonNull String source) {
        if (!canBeUuidFast(source)) return false;
        return source.matches("^[0-9a-f]{8}-[0-9a-f]{4}-[1-7][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}$");
    }

    public static @lombok.NonNull UUID tryConvertFromObject(@lombok.NonNull Object o) {
        // A UUID passes through as is. A String goes through the same strict lowercase parsing as
        // fromString.
        if (o instanceof UUID) return (UUID) o;
        if (o instanceof String) return fromString((String) o);
        throw new ConversionException("Cannot convert \"%s\" to UUID, it is of unknown class!".formatted(o));
    }

    private static boolean canBeUuidFast(@lombok.NonNull String source) {
        // The lowercase comparison fails for any string containing A–F, so a 36-character
        // uppercase UUID is rejected here.
        return source.length() == 36 && source.contains("-") && source.toLowerCase().equals(source);
    }

}
