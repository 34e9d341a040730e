/*
 * Combines boolean providers into one that yields true only when every one of them yields true.
 */
package cz.sollania.portaro.commons.object;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AndBooleanProvider implements Provider<@NonNull Boolean> {

    @NonNull
    @NotEmpty
    private final List<Provider<Boolean>> providers;

    @SafeVarargs
    public static AndBooleanProvider of(Provider<Boolean>... providers) {
        return new AndBooleanProvider(Arrays.asList(providers));
    }

    @Override
    public Boolean get() {
        // allMatch stops at the first false, so later providers are not called then; an empty list
        // yields true.
        return providers.stream().allMatch(Provider::get);
    }
}
