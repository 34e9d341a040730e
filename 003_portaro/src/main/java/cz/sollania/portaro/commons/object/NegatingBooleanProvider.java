package cz.sollania.portaro.commons.object;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Klienti logických přepínačů je chtějí ve formě {@link Provider}u.
 * <p>
 * Poskytne negaci předaného logického přepínače.
 */
@AllArgsConstructor
public class NegatingBooleanProvider implements Provider<@NonNull Boolean> {
	@NonNull
	private final Provider<@NonNull Boolean> valueProvider;

	public static NegatingBooleanProvider of(final Provider<@NonNull Boolean> orig) {
		return new NegatingBooleanProvider(orig);
	}

	@Override
	public Boolean get() {
		// Unboxing throws NullPointerException if the wrapped provider returns null.
		return !valueProvider.get();
	}
}
