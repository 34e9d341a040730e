/*
 * Contract for getting the root custom directory of a department.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.department.Department;

public interface RootCustomDirectoryAccessor {

    RootCustomDirectory getByDep(Department department);

}
