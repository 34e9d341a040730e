package cz.sollania.portaro.exemplar.loancategory;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Loan categories (def_vypkat) with the default category for new exemplars.
 */
public interface LoanCategoryLoader extends Codebook<LoanCategory, String> {

    /**
     * Default loan category of a new exemplar of the given departments (the first one decides; an
     * empty list means the root department).
     */
    LoanCategory getDefault(List<Department> departments);

}
