/*
 * Picks a sort bin for a returned exemplar, and asks the target loader only when a per-department
 * switch is enabled.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConditionalSortBinIdLoader implements SortBinIdLoader
{
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> isEnabledProvider;

    @NonNull
    private final SortBinIdLoader target;

    @Override
    public Optional<Integer> getSortBinId(@NonNull Integer returningExemplarId,
                                          @NonNull Department department)
    {
        if (!isEnabledProvider.getOn(department))
        {
            // When the switch is off the result is a fixed bin id of 1, not an empty Optional, so
            // callers always get a bin and the target is never called.
            return Optional.of(1);
        }

        return target.getSortBinId(returningExemplarId, department);
    }
}
