/*
 * Every repository call goes to whichever of two repositories is currently selected, and the
 * temporary one is selected first. A call to switchToPermanentDataSource moves all later calls to
 * the persistent repository. It does so only if the switch-condition provider returns true at that
 * moment; otherwise the call does nothing and can be tried again. Nothing here ever switches back.
 * The switch only changes where later calls go and copies no items between the repositories.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.SwitchableDataSource;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public class SwitchableDataSourceSearchableRepository<P extends SearchParams, ITEM extends Identified<ID>, ID>
        implements SearchableRepository<P, ITEM, ID>, SwitchableDataSource {

    @NonNull
    private final SearchableRepository<P, ITEM, ID> temporaryDataSourceRepository;

    @NonNull
    private final SearchableRepository<P, ITEM, ID> persistentDataSourceRepository;

    @NonNull
    private final Provider<Boolean> switchConditionProvider;

    /**
     * The target of every delegated call. It starts as the temporary repository and is reassigned
     * only in switchToPermanentDataSource.
     */
    @NonNull
    private SearchableRepository<P, ITEM, ID> selectedRepository;

    public SwitchableDataSourceSearchableRepository(
            @NonNull SearchableRepository<P, ITEM, ID> temporaryDataSourceRepository,
            @NonNull SearchableRepository<P, ITEM, ID> persistentDataSourceRepository,
            @NonNull Provider<Boolean> switchConditionProvider
    ) {
        Objects.requireNonNull(temporaryDataSourceRepository, "temporaryDataSourceRepository is marked non-null but is null");
        Objects.requireNonNull(persistentDataSourceRepository, "persistentDataSourceRepository is marked non-null but is null");
        Objects.requireNonNull(switchConditionProvider, "switchConditionProvider is marked non-null but is null");
        this.temporaryDataSourceRepository = temporaryDataSourceRepository;
        this.persistentDataSourceRepository = persistentDataSourceRepository;
        this.switchConditionProvider = switchConditionProvider;
        this.selectedRepository = this.temporaryDataSourceRepository;
    }

    /**
     * The provider is asked on every call and its answer is not kept, so the result can change
     * between calls. A null Boolean from the provider fails with NullPointerException on unboxing.
     */
    public boolean canBeSwitched() {
        return switchConditionProvider.get();
    }

    /**
     * The condition is checked first, so a call made while switching is not allowed leaves the
     * temporary repository selected. Calls after a successful switch just assign the persistent
     * repository again.
     */
    public void switchToPermanentDataSource() {
        if (!canBeSwitched()) {
            return;
        }
        this.selectedRepository = persistentDataSourceRepository;
    }

    /**
     * Each delegating method reads selectedRepository when it is called, so a switch between two
     * calls changes which repository gets the next one.
     */
    @Override
    public void delete(@NonNull ITEM item) throws DataAccessException {
        selectedRepository.delete(item);
    }

    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        return selectedRepository.getById(id);
    }

    @Override
    public ITEM save(@NonNull ITEM item) {
        return selectedRepository.save(item);
    }

    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, P params) {
        return selectedRepository.getPage(paging, customSorting, params);
    }

    @Override
    public int getTotalElements(P params) {
        return selectedRepository.getTotalElements(params);
    }

    @Override
    public List<ITEM> getContent(RangePaging paging, Consumer<P> paramsModifier) {
        return selectedRepository.getContent(paging, paramsModifier);
    }

    @Override
    public int getTotalElements(Consumer<P> paramsModifier) {
        return selectedRepository.getTotalElements(paramsModifier);
    }

    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        return selectedRepository.getAllByIds(ids);
    }

}
