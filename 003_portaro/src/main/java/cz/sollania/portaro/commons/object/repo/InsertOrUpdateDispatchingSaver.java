/*
 * Routes each save to one of two savers: to the inserter when isNewPredicate holds for the object,
 * and to the updater otherwise.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class InsertOrUpdateDispatchingSaver <E, RET> implements Saver<E, RET>
{
    private final @NonNull Predicate<E> isNewPredicate;
    private final @NonNull Saver<E, RET> inserter, updater;

    public static <E extends Identified<?>, RET> InsertOrUpdateDispatchingSaver<E, RET> ofCheckingNullOrNotPositiveId(
        final @NonNull Saver<E, RET> inserter,
        final @NonNull Saver<E, RET> updater
    )
    {
        // An entity counts as new when DataUtils.isPersisted reports it as not persisted, so
        // persisted entities go to the updater.
        return new InsertOrUpdateDispatchingSaver<>(
            (entity) -> !DataUtils.isPersisted(entity),
            inserter,
            updater
        );
    }

    @Override
    public @NonNull RET save(final @NonNull E object)
    {
        // The predicate is evaluated once per save.
        if (isNewPredicate.test(object))
            return inserter.save(object);

        return updater.save(object);
    }
}
