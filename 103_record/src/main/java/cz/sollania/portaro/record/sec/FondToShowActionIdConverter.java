/*
 * Maps a fond to the numeric action id used for show permission checks. The desiderata fond, when
 * one is provided and equals the given fond, gets a fixed id; any other fond gets an offset plus
 * its id.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FondToShowActionIdConverter implements Function<@NonNull Fond, @NonNull Integer> {

    /**
     * Same value as the desiderata id in the edit converter, so show and edit checks on desiderata
     * resolve to one action.
     */
    private static final int SHOW_DESIDERATA_ACTION_ID = 3_100;

    private static final int SHOW_FOND_ACTION_ID_OFFSET = 10_000;

    private final @NonNull Provider<Optional<Fond>> desiderataFondProvider;


    @Override
    public @NonNull Integer apply(@NonNull Fond fond) {

        Optional<Fond> desiderataFond = desiderataFondProvider.get();
        if (desiderataFond.isPresent() && desiderataFond.get().equals(fond))
            return SHOW_DESIDERATA_ACTION_ID;
        // Example: a fond with id 5 yields 10005.
        return SHOW_FOND_ACTION_ID_OFFSET + fond.getId();
    }

}
