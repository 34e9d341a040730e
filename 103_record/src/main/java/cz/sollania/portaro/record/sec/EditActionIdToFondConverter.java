/*
 * Converts a permission action id back to the fond it guards. One fixed id stands for the
 * desiderata fond, and a numeric range encodes ordinary fond ids by offset. Every other id is
 * rejected with an exception.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class EditActionIdToFondConverter implements Function<@NonNull Integer, @NonNull Fond> {

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull
    private final Provider<Optional<Fond>> desiderataFondProvider;

    @NonNull
    @Override
    public Fond apply(@NonNull Integer actionId) {
        if (actionId == 3100) { // desiderata's action id
            // orElseThrow raises NoSuchElementException when no desiderata fond is configured.
            return desiderataFondProvider.get().orElseThrow();
        }
        if (actionId >= 11001 && actionId <= 11999) { // id in range so it is a fond
            // Removing the offset gives the fond id. For example, 11042 becomes fond 42, so only
            // fond ids from 1 to 999 are reachable.
            int fondId = actionId - 11000;
            return this.fondLoader.getById(fondId);
        }

        // Ids outside both cases fail rather than return null, which the non-null return contract
        // forbids.
        throw new IllegalStateException("Given action id " + actionId + " does not represent any existing fond");
    }
}
