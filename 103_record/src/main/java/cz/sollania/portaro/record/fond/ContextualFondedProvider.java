/*
 * Picks a value for a fond within a context. A value configured for that fond's id wins.
 * Otherwise, authority fonds get the authority provider's value, and every other fond gets the
 * general, non-fond value of the fonded values.
 */
package cz.sollania.portaro.record.fond;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.setting.FondedValues;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ContextualFondedProvider<CTX, OUT> implements ContextualFunction<Fond, CTX, OUT> {

    @NonNull
    private final ContextualProvider<CTX, @NonNull ? extends FondedValues<@NonNull ? extends OUT>> departmentedFondedRecordSearchSortingsLoader;
    @NonNull
    private final ContextualProvider<CTX, @NonNull OUT> authorityProvider;

    @Override
    public OUT getOn(Fond fond, CTX ctx) {
        FondedValues<? extends OUT> fondedValues = departmentedFondedRecordSearchSortingsLoader.getOn(ctx);
        Optional<? extends OUT> fonded = fondedValues.findForSpecific(fond.getId());
        if (fonded.isPresent()) {
            return fonded.get();
        }

        // The authority fallback is checked only after the fond-specific lookup, so a per-fond
        // setting overrides it even for an authority fond.
        if (FondTypeResolver.isAuthorityFond(fond)) {
            return authorityProvider.getOn(ctx);
        } else {
            return fondedValues.getNoFonded();

        }
    }
}
