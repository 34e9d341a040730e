package cz.sollania.portaro.commons.contextual;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * This class stores one mandatory function (IN, CTX -> OUT)
 * at fallback attribute and chain of optional functions (IN, CTX -> OUT)
 * in overrides list.
 * <p>
 * On getOn, the first override enabled for given input and context is evaluated
 * and its result is returned. Otherwise the result of fallback function is returned.
 */
@RequiredArgsConstructor
public class OverridableContextualFunction<IN, CTX, OUT> implements ContextualFunction<IN, CTX, OUT> {

    private final @NonNull ContextualFunction<IN, CTX, OUT> fallback;
    /**
     * Overrides are tried in the order they were registered, so the earliest enabled override
     * wins.
     */
    private final @NonNull List<ConditionalContextualFunction<IN,CTX,OUT>> overrides = new ArrayList<>();

    public void overrideWhen(
            @NonNull ContextualFunction<IN,CTX,@NonNull Boolean> enabledProvider,
            @NonNull ContextualFunction<IN,CTX,OUT> function,
            @NonNull String featureName
    ) {
        overrides.add(new ConditionalContextualFunction<>(enabledProvider, function, featureName));
    }

    @Override
    public OUT getOn(IN input, CTX ctx) {
        for (ConditionalContextualFunction<IN, CTX, OUT> override : overrides) {
            // The enabling check gets both input and context. featureName is stored in the
            // override but not used on this path.
            if (override.isEnabled(input, ctx)) {
                return override.getOn(input, ctx);
            }
        }
        // Reached when no override is enabled, including when none was registered.
        return fallback.getOn(input, ctx);
    }
}
