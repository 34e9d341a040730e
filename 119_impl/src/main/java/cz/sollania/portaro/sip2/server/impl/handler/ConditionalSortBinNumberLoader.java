/*
 * Puts another sort bin loader behind a per-department switch: when the switch is off every
 * returning exemplar gets bin 1, and only when it is on is the target asked.
 */
package cz.sollania.portaro.sip2.server.impl.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConditionalSortBinNumberLoader implements SortBinNumberLoader {

    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> isEnabledProvider;
    @NonNull
    private final SortBinNumberLoader target;

    @Override
    public Optional<Integer> getSortBinNumber(@NonNull Integer returningExemplarId, @NonNull Department department) {
        if (!isEnabledProvider.getOn(department)) {
            // The exemplar id is not looked at here, and the result is never empty.
            return Optional.of(1);
        }

        return target.getSortBinNumber(returningExemplarId, department);
    }
}
