package cz.sollania.portaro.exemplar.loancategory;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.DefaultProvider;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.Delegate;

import org.jspecify.annotations.Nullable;

/**
 * Loan category codebook; the default category id is the department setting of the first given
 * department (root department when none is given), else of the root department, else the first
 * category (an empty codebook fails as any default by first does).
 */
@RequiredArgsConstructor
public class CodebookDelegatingLoanCategoryLoader implements LoanCategoryLoader {

    @NonNull @Delegate private final Codebook<LoanCategory, String> codebook;
    @NonNull private final ContextualProvider<Department, @Nullable String> defaultLoanCategoryIdProvider;
    @NonNull private final Provider<Department> rootDepartmentProvider;

    @Override
    public LoanCategory getDefault(@NonNull List<Department> departments) {
        String id = defaultLoanCategoryIdProvider.getOn(departments.isEmpty() ? rootDepartmentProvider.get() : departments.getFirst());
        if (id == null) {
            id = defaultLoanCategoryIdProvider.getOn(rootDepartmentProvider.get());
        }
        return id != null ? codebook.getById(id) : DefaultProvider.byFirst(codebook).get();
    }
}
