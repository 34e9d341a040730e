package cz.sollania.portaro.exemplar.acquisitionway;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Acquisition ways (def_zpnab) with the default way for new exemplars.
 */
public interface AcquisitionWayLoader extends Codebook<AcquisitionWay, String> {

    /**
     * Default acquisition way of a new exemplar of the given departments (the first one decides).
     */
    AcquisitionWay getDefault(List<Department> departments);

}
