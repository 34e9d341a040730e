package cz.sollania.portaro.commons.object.repo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Default saver supporting overriding its behaviour
 */
@RequiredArgsConstructor
public class OverridableSaver<E, RET> implements Saver<E, RET> {

    /**
     * Default saver
     */
    @NonNull
    private final Saver<E, RET> fallback;

    /**
     * Override definitions
     */
    @NonNull
    private final List<ConditionalSaver<E, RET>> overrides = new ArrayList<>();

    /**
     * Define override using saver provided by {@code function} when enabled for
     * value resolved by {@code enabledResolver}.
     *
     * @param enabledResolver value provider taking action input value and returning enablement of override
     * @param function saver executed when {@code enabledResolver} returns true
     * @param featureName feature name
     */
    public void overrideWhen(@NonNull Function<E, @NonNull Boolean> enabledResolver, @NonNull ConditionalSaver<E, RET> function, @NonNull String featureName) {
        // Overrides are kept in insertion order and duplicates are allowed; the first registered
        // one that matches wins.
        this.overrides.add(new ConditionalSaver<>(enabledResolver, function, featureName));
    }

    /**
     * {@inheritDoc}
     *
     * @see Saver#save(Object)
     */
    @NonNull
    @Override
    public RET save(@NonNull E input) {
        // The first enabled override handles the input and later ones are never asked, even if
        // they would also match.
        for (ConditionalSaver<E, RET> override : this.overrides) {
            if (override.isEnabled(input)) {
                return override.save(input);
            }
        }
        // Reached when no override is registered or none is enabled for this input.
        return this.fallback.save(input);
    }
}
