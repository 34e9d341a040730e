/*
 * Returns the inverse of another boolean provider, asking it again on each call; a null from that
 * provider would throw on unboxing.
 */
package cz.sollania.portaro.commons.object;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class NegatingBooleanProvider implements Provider<@NonNull Boolean> {

	@NonNull Provider<@NonNull Boolean> valueProvider;

	@Override
	public Boolean get() {
		return !valueProvider.get();
	}

}
