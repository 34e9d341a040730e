/*
 * Returns a record's holdings that the current user may see within the given department. It loads
 * the departments visible to that user and department, then keeps only holdings that are neither
 * discarded nor deleted and whose department is in that list.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class VisibleRecordHoldingResolver implements AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> {

    @NonNull
    private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;

    @Override
    public List<RecordHolding> getOn(Record record,
                                     @NonNull UserAuthentication currentAuth,
                                     @NonNull Department ctx) {
        // Loaded once per call before streaming, so the filter below reuses it for every holding;
        // if it is empty, no holding passes.
        List<Department> assignableDepartments = assignableDepartmentsLoader.getAll(currentAuth, ctx);

        // Holdings keep the loader's order, and the department check relies on Department equality
        // through List.contains.
        return recordHoldingLoader.getAllByRecordId(record.getId()).stream()
                .filter(holding -> !holding.isDiscardedOrDeleted())
                .filter(holding -> assignableDepartments.contains(holding.getDepartment()))
                .toList();
    }

}
