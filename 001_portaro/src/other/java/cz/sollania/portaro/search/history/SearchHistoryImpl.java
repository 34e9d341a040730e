/*
 * Keeps a session's searches in memory as an append-only, serializable list. Saving appends
 * without any id check, so the same search can appear twice. Lookups scan the list, and deletion
 * is unsupported. getAll returns the live synchronized list itself, so callers see later additions
 * and must synchronize on it while iterating, as Collections.synchronizedList requires.
 */
package cz.sollania.portaro.search.history;

import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class SearchHistoryImpl implements AllProvidingRepository<Search<MapBackedParams, ?>, UUID>, Serializable {

    /**
     * The synchronized wrapper makes single add and get calls thread-safe, but not iteration.
     */
    @NonNull
    private final List<Search<MapBackedParams, ?>> searches = Collections.synchronizedList(new ArrayList<>());

    @Override
    public List<Search<MapBackedParams, ?>> getAll() {
        return searches;
    }

    @Override
    public Search<MapBackedParams, ?> getById(@NonNull UUID id) {
        return ListUtil.getById(searches, id);
    }

    @Override
    public void save(Search<MapBackedParams, ?> search) {
        searches.add(search);
    }

    @Override
    public void delete(Search<MapBackedParams, ?> object) {
        throw new UnsupportedOperationException();
    }

    public List<Search<MapBackedParams, ?>> getAllByIds(@NonNull List<UUID> ids) {
        // Checks each stored search against the id list, costing searches times ids comparisons.
        return ListUtil.filter(searches, search -> ids.contains(search.getId()));
    }
}
