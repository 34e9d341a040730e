package cz.sollania.portaro.userpreferences;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.datatype.DatatypableStringConverter;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.BasicUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Preference uživatele z tabulky uziv_prefs (fk_uziv, fk_key, val), hodnoty převedené na datový
 * typ klíče. Klíče bere z kódovníku klíčů; klíč, který uživatel nenastavil, vrací s prázdnou
 * hodnotou a výchozí hodnotou klíče.
 */
@RequiredArgsConstructor
public class SpringDbUserPreferenceLoader implements UserPreferenceLoader, CacheCleaner {

    public static final String TABLE = "uziv_prefs";
    public static final String FK_UZIV = "fk_uziv";
    public static final String FK_KEY = "fk_key";
    public static final String VAL = "val";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Codebook<UserPreferenceDefinition, Integer> definitionLoader;
    @NonNull private final DatatypableStringConverter datatypableStringConverter;

    @Override
    public @NonNull UserPreference getByKeyIdAndUser(@NonNull Integer keyId, @NonNull BasicUser user) {
        UserPreferenceDefinition definition = definitionLoader.getById(keyId);
        return create(definition, user, loadValues(user, keyId).get(keyId));
    }

    @Override
    public @NonNull List<UserPreference> getAllByUser(@NonNull BasicUser user) {
        Map<Integer, String> values = loadValues(user, null);
        return definitionLoader.getAll().stream()
                .map(definition -> create(definition, user, values.get(definition.getId())))
                .toList();
    }

    /**
     * Hodnoty se čtou pokaždé z databáze a klíče se berou z kódovníku při každém čtení, takže po
     * změně klíčů (cache kódovníku maže sám kódovník) tu nic zastaralého nezůstává.
     */
    @Override
    public void clearCache() {
    }

    private UserPreference create(UserPreferenceDefinition definition, BasicUser user, String storedValue) {
        Object value = storedValue == null || storedValue.isEmpty() ? null : datatypableStringConverter.convertFromString(storedValue, definition.getDatatype());
        return new UserPreference(definition.getId(), user, value, definition.getDefaultValue(), definition);
    }

    /**
     * Hodnoty uživatele, jen daného klíče, je-li dán.
     */
    private Map<Integer, String> loadValues(BasicUser user, @Nullable Integer keyId) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(FK_KEY, VAL);
        sq.from(TABLE);
        sq.where().eq(FK_UZIV, user.getId());
        if (keyId != null) {
            sq.where().and().eq(FK_KEY, keyId);
        }
        Map<Integer, String> values = new HashMap<>();
        jdbcTemplate.query(sq.getSql(), sq.getParamMap(), rs -> {
            values.put(rs.getInt(FK_KEY), rs.getString(VAL));
        });
        return values;
    }
}
