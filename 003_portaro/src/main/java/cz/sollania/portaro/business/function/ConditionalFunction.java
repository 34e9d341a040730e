/*
 * Runs a delegate function only when a per-input condition holds: apply asks enabledResolver about
 * the input and, if it says yes, passes the input to delegate; otherwise it throws
 * FeatureNotEnabledException naming featureName.
 */
package cz.sollania.portaro.business.function;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Texts;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

/**
 * Funkce, ktera se aplikuje pouze pri splneni podminky.
 */
@RequiredArgsConstructor
public class ConditionalFunction<E, R> implements Function<@NonNull E, @NonNull R> {

	private final @NonNull Function<E, @NonNull Boolean> enabledResolver;
	private final @NonNull Function<E, R> delegate;
	private final @NonNull String featureName;

	public boolean isEnabled(E input) {
		return enabledResolver.apply(input);
	}

	@Override
	@Transactional
	@NonNull
	public R apply(@NonNull E input) {
		// The resolver is asked again on every call, so a caller that already checked isEnabled
		// still gets this check.
		FeatureNotEnabledException.throwIfNot(isEnabled(input), featureName, Texts.ofNative("Feature %s is not enabled".formatted(featureName)));
		return delegate.apply(input);
	}
}
