/*
 * Keeps searches in memory in one list that can be read whole, looked up by id or filtered by
 * several ids. The list is wrapped by Collections.synchronizedList, so single reads and adds are
 * synchronized. getAll hands out that same live list, so callers see later saves and must
 * synchronize on it while iterating.
 */
package cz.sollania.portaro.search.history;

import cz.sollania.portaro.commons.object.repo.AllProvidingRepository;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class SearchHistoryImpl implements AllProvidingRepository<Search<MapBackedParams, ?,? extends Paging>, UUID>, Serializable {

    @NonNull
    private final List<Search<MapBackedParams, ?,? extends Paging>> searches = Collections.synchronizedList(new ArrayList<>());

    @Override
    public List<Search<MapBackedParams, ?,? extends Paging>> getAll() {
        return searches;
    }

    @Override
    public Search<MapBackedParams, ?,? extends Paging> getById(@NonNull UUID id) {
        // Returns the first search whose id equals the given one, or null when none matches.
        return ListUtil.findFirstMatching(searches, s -> s.getId().equals(id)).orElse(null);
    }

    @NonNull
    @Override
    public Search<MapBackedParams, ?,? extends Paging> save(@NonNull Search<MapBackedParams, ?,? extends Paging> search) {
        // Appends without checking ids, so saving the same search twice stores it twice.
        searches.add(search);
        return search;
    }

    @Override
    public void delete(Search<MapBackedParams, ?,? extends Paging> object) {
        // Stored searches cannot be removed through this repository; every delete call throws.
        throw new UnsupportedOperationException();
    }

    public List<Search<MapBackedParams, ?,? extends Paging>> getAllByIds(@NonNull List<UUID> ids) {
        // ids.contains runs once per stored search, so the cost grows with both list sizes.
        return ListUtil.filter(searches, s -> ids.contains(s.getId()));
    }

}
