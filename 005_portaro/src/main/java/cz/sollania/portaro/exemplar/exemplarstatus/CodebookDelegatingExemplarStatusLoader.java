package cz.sollania.portaro.exemplar.exemplarstatus;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

/**
 * Exemplar status codebook; the default status id is the department setting of the first given
 * department, or of the root department when none is given.
 */
@RequiredArgsConstructor
public class CodebookDelegatingExemplarStatusLoader implements ExemplarStatusLoader {

    @NonNull @Delegate private final Codebook<ExemplarStatus, Integer> codebook;
    @NonNull private final ContextualProvider<Department, Integer> defaultStatusIdProvider;
    @NonNull private final Provider<Department> rootDepartmentProvider;

    @Override
    public ExemplarStatus getDefault(@NonNull List<Department> departments) {
        Department department = departments.isEmpty() ? rootDepartmentProvider.get() : departments.getFirst();
        return codebook.getById(defaultStatusIdProvider.getOn(department));
    }
}
