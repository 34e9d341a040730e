package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Synchronizer run for each enabled department, authenticated as a background job user
 * on the root department. Cumulates results from department-bound synchronizations.
 *
 * @param <E> - type of item synchronized
 */
@RequiredArgsConstructor
public class DepartmentedDelegatingAndAuthIsolatingForeignSystemSynchronizer<E extends LabeledIdentified<?>> implements ForeignSystemSynchronizer<E> {

    @NonNull
    private final DepartmentedForeignSystemSynchronizer<E> departmentedSynchronizer;
	@NonNull
    private final Provider<Collection<Department>> enabledDepartmentsProvider;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final Provider<@NonNull User> authUserProvider;
    @NonNull
    private final Provider<Department> rootCtxProvider;
    @NonNull
    private final ExecutorService executorService;

    @Override
    public BulkSyncResult<E> synchronizeAll() {
        // Runs the whole synchronization on the executor under a background job authentication for
        // the root department, then blocks on join until it finishes; failures surface as a
        // CompletionException.
        return authenticationHolder.<BulkSyncResult<E>>asyncAuthenticated(
                StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), rootCtxProvider.get()),
                executorService, () -> synchronizeAuthenticated(authenticationHolder.getCurrentAuth())
        ).join();
    }

    /**
     * Synchronizes all applicable items (users, buildings, semester subjects, etc.)
     *
     * @param currentAuth authentication the synchronization runs with
     * @return composited result of synchronizations
     */
    @NonNull
    private BulkSyncResult<E> synchronizeAuthenticated(UserAuthentication currentAuth) {
        // Departments are fetched per run, so newly enabled departments are picked up without a
        // restart.
        Collection<Department> departments = enabledDepartmentsProvider.get();
        List<BulkSyncResult<E>> results =
                ListUtil.convert(departments, department -> departmentedSynchronizer.synchronizeAllOn(department, currentAuth));
        return BulkSyncResult.ofMerged(results);
    }

}
