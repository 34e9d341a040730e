/*
 * Maps a fond to the numeric action id used for edit permission checks. The desiderata fond, when
 * the provider supplies one and it equals the given fond, gets a fixed id; any other fond gets an
 * offset plus its id.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FondToEditActionIdConverter implements Function<@NonNull Fond, @NonNull Integer> {

    private static final int EDIT_DESIDERATA_ACTION_ID = 3_100;

    private static final int EDIT_FOND_ACTION_ID_OFFSET = 11_000;

    private final @NonNull Provider<Optional<Fond>> desiderataFondProvider;


    @Override
    public @NonNull Integer apply(@NonNull Fond fond) {

        // The provider is queried on every call, so the result follows the current desiderata
        // setting.
        Optional<Fond> desiderataFond = desiderataFondProvider.get();
        if (desiderataFond.isPresent() && desiderataFond.get().equals(fond))
            return EDIT_DESIDERATA_ACTION_ID;
        // Example: a fond with id 5 yields 11005.
        return EDIT_FOND_ACTION_ID_OFFSET + fond.getId();
    }

}
