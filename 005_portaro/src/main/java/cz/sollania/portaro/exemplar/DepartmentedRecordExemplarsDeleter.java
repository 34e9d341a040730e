package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.commons.contextual.ContextualConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.delete.ExemplarDeleter;
import cz.sollania.portaro.exemplar.delete.ExemplarsDeletionCommand;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Deletes the exemplars of the deleted record that are in the command's exemplar departments,
 * wherever they are from the context department, with the current authentication.
 */
@RequiredArgsConstructor
public class DepartmentedRecordExemplarsDeleter implements ContextualConsumer<RecordDeletionCommand, Department> {

    @NonNull private final ItemCustomizableContextualSearchFunction<Record, Department, List<Exemplar>> departmentedRecordExemplarsLoader;
    @NonNull private final ExemplarDeleter exemplarDeleter;
    @NonNull private final AuthenticationHolder authenticationHolder;

    @Override
    public void acceptOn(@NonNull RecordDeletionCommand command, @NonNull Department ctx) {
        // only the exemplars of the departments whose exemplars the command deletes (none when a holding is deleted without them)
        List<Exemplar> exemplars = departmentedRecordExemplarsLoader.getOn(command.record(), params -> params.set(CoreSearchParams.DEPARTMENT, List.copyOf(command.exemplarDepartments())), ctx).stream()
                .filter(exemplar -> command.exemplarDepartments().contains(exemplar.getDepartment()))
                .toList();
        if (exemplars.isEmpty()) {
            return;
        }
        exemplarDeleter.deleteExemplars(new ExemplarsDeletionCommand(exemplars, ctx, authenticationHolder.getCurrentAuth(),
                command.withToDeletableExemplarStatusChange(), false, false, false));
    }
}
