/*
 * Yields true when the wrapped provider's current string has length according to
 * StringUtil.hasLength. The string is re-read on every get and nothing is cached.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.util.StringUtil;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class StringHasLengthBooleanProvider implements Provider<@NonNull Boolean> {

    @NonNull
    private final Provider<String> stringProvider;

    @Override
    public Boolean get() {
        return StringUtil.hasLength(stringProvider.get());
    }

}
