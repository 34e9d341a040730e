/*
 * Supplies the departments a record may be assigned to: the departments the loader yields for the
 * user and the current department, minus every department that already holds the record.
 */
package cz.sollania.portaro.view.web.rest.record;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.formconfig.valueeditor.AuthenticatedAcceptableValuesResolver;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AssignableRecordDepartmentsAuthenticatedContextualProvider implements AuthenticatedAcceptableValuesResolver<Record, Department> {

    @NonNull
    private final RecordHoldingLoader recordHoldingLoader;
    @NonNull
    private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;

    @Override
    public List<Department> resolveAcceptableValues(Record record, Department ctx, UserAuthentication currentAuth) {
        // The candidate list depends on both the signed-in user and the context department, so two
        // users may see different options.
        List<Department> assignableDepartments = assignableDepartmentsLoader.getAll(currentAuth, ctx);
        // departments already holding the record cannot be assigned again (none while the form has no record yet)
        List<Department> nonAssignableDepartments = record == null ? List.of() : ListUtil.convert(recordHoldingLoader.getAllByRecordId(record.getId()), RecordHolding::getDepartment);
        // Membership is tested with contains, so Department equality decides. For candidates A, B
        // and C with a holding at B, the result is A and C.
        return ListUtil.filter(assignableDepartments, dep -> !nonAssignableDepartments.contains(dep));
    }
}
