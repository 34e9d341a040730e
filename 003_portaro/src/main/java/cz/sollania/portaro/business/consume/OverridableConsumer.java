/*
 * Consumer that picks one handler per input. Registered overrides are checked in order, and the
 * first whose resolver returns true consumes the input. The fallback takes the input when none
 * match or none were registered.
 */
package cz.sollania.portaro.business.consume;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class OverridableConsumer<E> implements Consumer<@NonNull E> {

    @NonNull
    private final Consumer<E> fallback;

    @NonNull
    private final List<ConditionalConsumer<E>> overrides = new ArrayList<>();

    public void overrideWhen(@NonNull Function<E, @NonNull Boolean> enabledResolver, @NonNull Consumer<E> function, @NonNull String featureName) {
        overrides.add(new ConditionalConsumer<>(enabledResolver, function, featureName));
    }

    @Transactional
    @Override
    public void accept(@NonNull E input) {
        for (ConditionalConsumer<E> override : overrides) {
            if (override.isEnabled(input)) {
                // The override re-evaluates its resolver inside accept, so the resolver runs twice
                // for the chosen input and should give the same answer on both calls.
                override.accept(input);
                return;
            }
        }
        fallback.accept(input);
    }

}
