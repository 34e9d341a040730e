/*
 * Combines boolean providers with a logical or, asking them in list order each time get is called.
 */
package cz.sollania.portaro.commons.object;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@RequiredArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class OrBooleanProvider implements Provider<@NonNull Boolean> {

	@NotEmpty
	@NonNull List<Provider<Boolean>> providers;

	@SafeVarargs
	public static OrBooleanProvider of(Provider<Boolean>... providers) {
		return new OrBooleanProvider(Arrays.asList(providers));
	}

	@Override
	public Boolean get() {
		// anyMatch stops at the first true, so later providers are not called; an empty list gives
		// false.
		return providers.stream().anyMatch(Provider::get);
	}

}
