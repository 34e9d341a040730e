package cz.sollania.portaro.payment;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * With the department hierarchy of payments on, balances are kept per department and the target
 * department param applies; with it off, the departments are not told apart, so the param is left
 * out and balances of all departments are found.
 */
@RequiredArgsConstructor
public class SwitchableHierarchyBilanceSearchLoader implements PageSearchLoader<MapBackedParams, DepartmentedTypedUserAmount, RangePaging> {

    @NonNull private final Provider<@NonNull Boolean> departmentHierarchyEnabledProvider;
    @NonNull private final PageSearchLoader<MapBackedParams, DepartmentedTypedUserAmount, RangePaging> delegate;

    @Override
    public Chunk<DepartmentedTypedUserAmount, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, MapBackedParams params) {
        return delegate.getPage(paging, customSorting, adjust(params));
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        return delegate.getTotalElements(adjust(params));
    }

    private MapBackedParams adjust(MapBackedParams params) {
        if (departmentHierarchyEnabledProvider.get()) {
            return params;
        }
        MapBackedParams adjusted = MapBackedParams.createEmpty();
        adjusted.setAll(params);
        adjusted.asMap().remove(PaymentConstants.SearchParams.TARGET_DEPARTMENT);
        return adjusted;
    }
}
