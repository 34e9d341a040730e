/*
 * Holds a supplier that loads the exemplar list. create builds that supplier from a search for the
 * record's exemplars followed by the sorter. list() runs it on the first get or size and keeps the
 * result, so the search and sort happen at most once per instance. Every later read serves that
 * same list, without seeing later database changes.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Exemplars of a record in the department subtree of the context, the discarded ones left out,
 * searched and sorted only when a template first reads the list (templates get it as
 * "exemplarList").
 */
@RequiredArgsConstructor
public class LazyLoadedExemplarList extends AbstractList<Exemplar> {

    /**
     * Run only from list(), at most once once it has returned a list.
     */
    @NonNull private final Supplier<List<Exemplar>> loader;
    /**
     * Null until the first read, then the loaded and sorted list.
     */
    private List<Exemplar> loaded;

    public static LazyLoadedExemplarList create(@NonNull PageSearchLoader<MapBackedParams, Exemplar, RangePaging> exemplarSearchLoader,
                                                @NonNull ExemplarListSorter exemplarListSorter,
                                                @NonNull HierarchyLoader<Department> departmentAccessor,
                                                @NonNull Record record,
                                                @NonNull Department ctx) {
        // Only the record, the context department and the collaborators are captured here; no
        // search runs until the list is read.
        return new LazyLoadedExemplarList(() -> {
            MapBackedParams params = MapBackedParams.build(p -> {
                p.set(RecordConstants.SearchParams.RECORD, List.of(record.getId()));
                // The department subtree is resolved at first read, not when create is called.
                p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE));
                p.set(CoreSearchParams.INCLUDE_DELETED, false);
            });
            // RangePaging.forAll fetches every matching exemplar in one page.
            List<Exemplar> exemplars = exemplarSearchLoader.getPage(RangePaging.forAll(), params).getItems();
            return exemplarListSorter.sort(exemplars);
        });
    }

    /**
     * Synchronized so that two concurrent first reads do not both run the search.
     */
    private synchronized List<Exemplar> list() {
        if (loaded == null) {
            loaded = loader.get();
        }
        return loaded;
    }

    @Override
    public Exemplar get(int index) {
        return list().get(index);
    }

    @Override
    public int size() {
        return list().size();
    }
}
