/*
 * Routes all four loader calls to whichever loader is currently selected, starting with the
 * temporary one. switchToPermanentDataSource changes the selection to the persistent loader only
 * while the condition provider returns true. No method selects the temporary loader again, so
 * after a successful switch every call goes to the persistent loader.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.SwitchableDataSource;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Search loader starting on the temporary loader and delegating to the persistent one after a
 * successful switch. The switch is one-way.
 */
public class SwitchableDataSourceSearchLoader<ITEM> implements ParameterizedSearchLoader<MapBackedParams, ITEM>, SwitchableDataSource {

    @NonNull private final ParameterizedSearchLoader<MapBackedParams, ITEM> persistentDataSourceLoader;
    @NonNull private final Provider<Boolean> switchConditionProvider;
    /**
     * The only mutable field; it starts as the temporary loader and changes only to the persistent
     * one.
     */
    @NonNull private ParameterizedSearchLoader<MapBackedParams, ITEM> selectedLoader;

    /**
     * The temporary loader is held only as the initial selection, so after the switch this object
     * no longer references it.
     */
    public SwitchableDataSourceSearchLoader(@NonNull ParameterizedSearchLoader<MapBackedParams, ITEM> temporaryDataSourceLoader,
                                            @NonNull ParameterizedSearchLoader<MapBackedParams, ITEM> persistentDataSourceLoader,
                                            @NonNull Provider<Boolean> switchConditionProvider) {
        this.persistentDataSourceLoader = persistentDataSourceLoader;
        this.switchConditionProvider = switchConditionProvider;
        this.selectedLoader = temporaryDataSourceLoader;
    }

    @Override
    public boolean canBeSwitched() {
        // The provider is asked on every call, so the answer can change over time; its Boolean is
        // unboxed, and a null from the provider throws NullPointerException.
        return switchConditionProvider.get();
    }

    @Override
    public void switchToPermanentDataSource() {
        // If the condition is false, the call returns without switching or throwing, so the caller
        // can try again later.
        if (!canBeSwitched()) {
            return;
        }
        this.selectedLoader = persistentDataSourceLoader;
    }

    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, MapBackedParams params) {
        return selectedLoader.getPage(paging, customSorting, params);
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        return selectedLoader.getTotalElements(params);
    }

    @Override
    public List<ITEM> getContent(RangePaging paging, Consumer<MapBackedParams> paramsModifier) {
        // Modifier-based calls are forwarded as they are, so the selected loader creates and fills
        // the params itself.
        return selectedLoader.getContent(paging, paramsModifier);
    }

    @Override
    public int getTotalElements(Consumer<MapBackedParams> paramsModifier) {
        return selectedLoader.getTotalElements(paramsModifier);
    }
}
