package cz.sollania.portaro.exemplar.exemplarstatus;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Exemplar statuses (def_status) with the default status for new exemplars.
 */
public interface ExemplarStatusLoader extends Codebook<ExemplarStatus, Integer> {

    /**
     * Default status of a new exemplar of the given departments (the first one decides; an empty
     * list means the root department).
     */
    ExemplarStatus getDefault(List<Department> departments);

}
