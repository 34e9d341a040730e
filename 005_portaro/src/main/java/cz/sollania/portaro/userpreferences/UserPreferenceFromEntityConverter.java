/*
 * Builds a domain preference from a uziv_prefs row. The key's definition is looked up by the row's
 * key id, the stored text is converted to that definition's datatype, and the user is loaded by
 * id. The result carries both the stored value and the key's default value, so getEffectiveValue
 * can fall back to the default.
 */
package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Řádek uziv_prefs na preferenci: uživatel a klíč se načtou, hodnota se převede na datový typ
 * klíče.
 */
@RequiredArgsConstructor
public class UserPreferenceFromEntityConverter implements Converter<UserPreferenceEntity, UserPreference> {

    @NonNull private final ByIdLoadable<BasicUser, Integer> basicUserLoader;
    @NonNull private final Codebook<UserPreferenceDefinition, Integer> definitionLoader;
    @NonNull private final DatatypableStringConverter datatypableStringConverter;

    @Override
    public @NonNull UserPreference convert(@NonNull UserPreferenceEntity source) {
        UserPreferenceDefinition definition = definitionLoader.getById(source.getKeyId());
        // Empty text becomes null, the same unset state the loader reports for a missing row, and
        // is never passed to the string converter.
        Object value = source.getValue().isEmpty() ? null : datatypableStringConverter.convertFromString(source.getValue(), definition.getDatatype());
        // The definition is passed on, so UserPreferenceResponse can map this preference.
        return new UserPreference(source.getKeyId(), basicUserLoader.getById(source.getUserId()), value, definition.getDefaultValue(), definition);
    }
}
