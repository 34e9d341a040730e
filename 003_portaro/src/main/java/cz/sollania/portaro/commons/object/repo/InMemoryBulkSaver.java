/*
 * Saves a list by passing each item, in order, to the single-item saver and collecting the
 * returned items through ListUtil.convertStrict.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class InMemoryBulkSaver <MODEL> implements Saver<List<MODEL>, List<MODEL>>
{
    private final @NonNull Saver<MODEL, MODEL> saver;

    @Override
    public @NonNull List<MODEL> save(final @NonNull List<MODEL> items)
    {
        return ListUtil.convertStrict(items, saver::save);
    }
}
