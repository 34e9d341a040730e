package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Id uzivatele SU: zkousi uzivatelske jmeno tak, jak je dano, a pak jeho velka a mala pismena
 * (v databazich je SU zalozen jako "SU" nebo "su"); vraci prvni nalezeny.
 */
@RequiredArgsConstructor
public class SearchingMultiTryingSuUserIdProvider implements Provider<@NonNull Integer> {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Integer> userIdSearchLoader;
    @NonNull private final String username;

    @Override
    public @NonNull Integer get() {
        Set<String> tried = new LinkedHashSet<>();
        tried.add(username);
        tried.add(username.toUpperCase(Locale.ROOT));
        tried.add(username.toLowerCase(Locale.ROOT));
        for (String candidate : tried) {
            Optional<Integer> found = userIdSearchLoader.getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.USERNAME, candidate));
            if (found.isPresent()) {
                return found.get();
            }
        }
        throw new ItemNotFoundException("User", username);
    }
}
