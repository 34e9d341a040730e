package cz.sollania.portaro.setting;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.Value;

/**
 * Values of a setting per fond (by fond id) and the value for fonds without own value.
 */
@Value
public class FondedValues<T> {

    @NonNull Map<Integer, T> specificByFondIds;
    T noFonded;

    public Optional<T> findForSpecific(@NonNull Integer fondId) {
        return Optional.ofNullable(specificByFondIds.get(fondId));
    }

    /**
     * Value of the fond, or the value for fonds without own value.
     */
    public Optional<T> findFor(@NonNull Integer fondId) {
        return findForSpecific(fondId).or(() -> Optional.ofNullable(noFonded));
    }
}
