/*
 * Synchronizes each department the provider returns by passing it to the contextual synchronizer,
 * then merges the per-department results into one.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DepartmentsBrowsingBulkSynchronizer<E> implements BulkSynchronizer<E> {

    @NonNull private final Provider<Collection<Department>> enabledDepartmentsProvider;
    @NonNull private final ContextualBulkSynchronizer<E, Department> contextualBulkSynchronizer;

    @Override
    public BulkSyncResult<E> synchronizeAll() {
        // The departments are fetched anew on each call, so a change in what the provider returns
        // takes effect on the next run.
        Collection<Department> synchronizingDepartments = enabledDepartmentsProvider.get();
        List<BulkSyncResult<E>> results = ListUtil.convert(synchronizingDepartments, contextualBulkSynchronizer::synchronizeOn);
        return BulkSyncResult.ofMerged(results);
    }

}
