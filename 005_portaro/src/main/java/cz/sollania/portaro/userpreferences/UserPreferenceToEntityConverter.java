package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.datatype.DatatypableStringConverter;

import java.time.Instant;
import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Preference na řádek uziv_prefs: hodnota jako text (objekty s id jejich id, seznam oddělený
 * čárkami, jazyk jeho tagem). Text se zkusí převést zpět na datový typ klíče, aby se neuložila
 * hodnota, kterou by pak nešlo načíst.
 */
@RequiredArgsConstructor
public class UserPreferenceToEntityConverter implements Converter<UserPreference, UserPreferenceEntity> {

    @NonNull private final DatatypableStringConverter datatypableStringConverter;

    @Override
    public @NonNull UserPreferenceEntity convert(@NonNull UserPreference source) {
        String value = toText(source.getValue());
        if (source.getDefinition() != null && !value.isEmpty()) {
            datatypableStringConverter.convertFromString(value, source.getDefinition().getDatatype());
        }
        return new UserPreferenceEntity(source.getUser().getId(), source.getKeyId(), value, Instant.now());
    }

    private static String toText(@Nullable Object value) {
        return switch (value) {
            case null -> "";
            case Collection<?> items -> items.stream().map(UserPreferenceToEntityConverter::toText).collect(Collectors.joining(","));
            case Identified<?> identified -> String.valueOf(identified.getId());
            case Locale locale -> locale.toLanguageTag();
            default -> value.toString();
        };
    }
}
