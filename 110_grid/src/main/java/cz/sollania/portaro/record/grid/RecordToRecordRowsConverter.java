/*
 * Turns records into grid rows. The departments a holding could go to are loaded once per call and
 * reused for every record. For each record the holdings visible to the user are resolved, and
 * departments that already hold the record are removed from that pool. The lock state and
 * fast-edit permission are then checked in the context department, and field values are grouped
 * into cells by field type id.
 */
package cz.sollania.portaro.record.grid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualFunction;
import cz.sollania.portaro.contextual.ContextualVisibleDepartmentsLoader;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.grid.RecordRow;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.record.RecordStatusResolver;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.holding.RecordHolding;
import cz.sollania.portaro.record.holding.RecordHoldingResponse;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Zaznamy jako radky tabulky: hodnoty poli (vcetne podpoli) podle id typu pole, viditelne vazby na
 * oddeleni, oddeleni, kam lze vazbu jeste pridat, a zda zaznam smi uzivatel rychle upravit.
 */
@RequiredArgsConstructor
public class RecordToRecordRowsConverter implements ViewableItemsTypedConverter<Record, RecordRow> {

    @NonNull private final RecordStatusResolver recordStatusResolver;
    @NonNull private final SecurityManager securityManager;
    /**
     * Its getAll result is the pool of candidate departments; each row removes from it the
     * departments that already hold that record.
     */
    @NonNull private final ContextualVisibleDepartmentsLoader assignableDepartmentsLoader;
    @NonNull private final AuthenticatedContextualFunction<Record, Department, List<RecordHolding>> visibleRecordHoldingsResolver;

    @Override
    public @NonNull List<RecordRow> convert(@NonNull List<Record> records, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // Loaded once per call, outside the per-record mapping, so a page of N records costs a
        // single lookup instead of N.
        List<Department> assignableDepartments = assignableDepartmentsLoader.getAll(currentAuth, ctx);
        return records.stream()
                .map(record -> toRow(record, assignableDepartments, currentAuth, ctx))
                .toList();
    }

    private RecordRow toRow(Record record, List<Department> assignableDepartments, UserAuthentication currentAuth, Department ctx) {
        // Only holdings visible to the user are returned, so a department whose holding is hidden
        // from the user stays in that row's assignable list.
        List<RecordHolding> holdings = visibleRecordHoldingsResolver.getOn(record, currentAuth, ctx);
        // Departments are compared with equals and the pool order is kept. For example, a pool of
        // A, B, C with a visible holding in B gives A, C.
        List<DepartmentResponse> assignableHoldingDepartments = assignableDepartments.stream()
                .filter(department -> holdings.stream().noneMatch(holding -> holding.getDepartment().equals(department)))
                .map(DepartmentResponse::map)
                .toList();
        // Arguments are positional and must follow the RecordRow component order. The lock state
        // is resolved for the record's status in the context department.
        return new RecordRow(
                record.getId(),
                record.getName(),
                record.getFond(),
                record.getStatus(),
                recordStatusResolver.isLockedState(record.getStatus(), ctx),
                securityManager.can(RecordSecurityActions.RECORD_EDIT_FAST, currentAuth, ctx, record),
                holdings.stream().map(RecordHoldingResponse::map).toList(),
                assignableHoldingDepartments,
                cells(record)
        );
    }

    // Only fields with a value or a record link make cells; subfields come after their field.
    private Map<String, List<RecordRow.Cell>> cells(Record record) {
        // A record without a detail gets an empty map and no cells.
        if (record.getDetail() == null) {
            return Map.of();
        }
        // Fields of one type collect into one list in stream order, and the LinkedHashMap keeps
        // types in order of first appearance. A field without a record link gets null as the
        // linked record id.
        return record.deepStreamFields()
                .filter(field -> field.hasValueHolder() || field.hasRecordLink())
                .collect(Collectors.groupingBy(Field::getTypeId, LinkedHashMap::new, Collectors.mapping(field -> new RecordRow.Cell(
                        field.getId(),
                        field.getFieldId().value(),
                        field.getRaw(),
                        field.getRecordLink().map(RecordIdFondPair::getUuid).orElse(null)
                ), Collectors.toList())));
    }
}
