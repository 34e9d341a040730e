/*
 * Chooses a canceller per object. Overrides are tried in registration order, and the first whose
 * resolver accepts the input does the cancelling. The fallback handles every other input,
 * including all inputs when no overrides were registered.
 */
package cz.sollania.portaro.business.cancel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class OverridableCanceller<E> implements Canceller<E> {

    @NonNull
    private final Canceller<E> fallback;

    @NonNull
    private final List<ConditionalCanceller<E>> overrides = new ArrayList<>();

    public void overrideWhen(@NonNull Function<E, @NonNull Boolean> enabledResolver, @NonNull Canceller<E> function, @NonNull String featureName) {
        overrides.add(new ConditionalCanceller<>(enabledResolver, function, featureName));
    }

    @Transactional
    @Override
    public void cancel(@NonNull E input) {
        for (ConditionalCanceller<E> override : overrides) {
            if (override.isEnabled(input)) {
                // The override calls its resolver again inside its own check, so the chosen
                // input's resolver runs twice and should give the same answer both times.
                override.cancel(input);
                return;
            }
        }
        fallback.cancel(input);
    }

}
