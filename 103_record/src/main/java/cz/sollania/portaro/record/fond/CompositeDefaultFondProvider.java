/*
 * Supplies a default fond. It first tries the fond with the configured id, provided it passes the
 * predicate. Otherwise it takes the first enabled fond that passes, and if none does it throws
 * ItemNotFoundException named after the predicate description.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeDefaultFondProvider implements Provider<@NonNull Fond> {

    @NonNull
    private final AllValuesProvider<Fond> enabledFondsProvider;
    @NonNull
    private final ByIdOptLoadable<Fond, Integer> fondLoader;
    @NonNull
    private final Integer fondId;

    @NonNull
    private final Predicate<Fond> matchPredicate;
    @NonNull
    private final String predicateDescription;

    @Override
    @NonNull
    public Fond get() {
        // The lookup is redone on every get call, with no caching, so changes to the fonds show up
        // on the next call.
        return getFondBySpecifiedId(fondId, matchPredicate)
                .or(() -> findFondByFirstPredicate(matchPredicate)
                )
                .orElseThrow(() -> new ItemNotFoundException(
                        Fond.class,
                        predicateDescription,
                        Texts.ofNative("There is no '%s' fond in database".formatted(predicateDescription))
                ));
    }

    private Optional<Fond> findFondByFirstPredicate(Predicate<Fond> fondPredicate) {
        return enabledFondsProvider.getAll().stream()
                .filter(fondPredicate)
                .findFirst();
    }

    /**
     * The fond found by id is loaded through the loader, not taken from the enabled list, so it
     * can win even if it is not among the enabled fonds. A fond that is found but fails the
     * predicate is treated as missing.
     */
    private Optional<Fond> getFondBySpecifiedId(@NonNull Integer fondId, Predicate<Fond> predicate) {
        Optional<Fond> fondOpt = fondLoader.findById(fondId);
        if (fondOpt.isPresent() && predicate.test(fondOpt.get())) {
            return fondOpt;
        }
        return Optional.empty();
    }
}
