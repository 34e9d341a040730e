/*
 * Chooses per input which function runs: overrides added by overrideWhen are tried in the order
 * they were added, the first whose condition holds handles the input, and fallback handles it when
 * none does.
 */
package cz.sollania.portaro.business.function;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * Funkce, kterou lze prekryt podminenymi funkcemi; pouzije se prvni povolena, jinak fallback.
 */
@RequiredArgsConstructor
public class OverridableFunction<E, R> implements Function<@NonNull E, @NonNull R> {

	private final @NonNull Function<E, R> fallback;
	private final @NonNull List<ConditionalFunction<E, R>> overrides = new ArrayList<>();

	public void overrideWhen(@NonNull Function<E, @NonNull Boolean> enabledResolver, @NonNull Function<E, R> function, @NonNull String featureName) {
		overrides.add(new ConditionalFunction<>(enabledResolver, function, featureName));
	}

	@Override
	@Transactional
	@NonNull
	public R apply(@NonNull E input) {
		for (ConditionalFunction<E, R> override : overrides) {
			if (override.isEnabled(input)) {
				// For the chosen override the condition is evaluated twice, here and again inside
				// ConditionalFunction.apply, which throws if the second answer is false.
				return override.apply(input);
			}
		}
		return fallback.apply(input);
	}
}
