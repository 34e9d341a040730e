/*
 * Counts the loans of one record across the departments that departmentAccessor returns for the
 * context department within the configured scope. It does this by running the loan-id search and
 * reading only its total.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pocet vypujcek dokumentu na oddelenich v danem rozsahu kolem kontextoveho oddeleni.
 */
@RequiredArgsConstructor
public class SearchingDepartmentedRecordLoansCountLoader implements ItemCustomizableContextualSearchFunction<Record, Department, Integer> {

    @NonNull private final PageSearchLoader<MapBackedParams, LoanId, RangePaging> loanIdSearchLoader;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final HierarchyLoadScope departmentsScope;

    @Override
    public Integer getOn(Record record, Consumer<MapBackedParams> customParams, Department ctx) {
        MapBackedParams params = MapBackedParams.build(p -> {
            p.set(RecordConstants.SearchParams.RECORD, List.of(record.getId()));
            p.set(CoreSearchParams.DEPARTMENT, departmentAccessor.getAllByScope(ctx, departmentsScope));
            // customParams runs last, so a caller can add filters or overwrite the record and
            // department set above.
            customParams.accept(p);
        });
        // The result is the number of matching loan ids, not the number of borrowed pieces.
        return loanIdSearchLoader.getTotalElements(params);
    }
}
