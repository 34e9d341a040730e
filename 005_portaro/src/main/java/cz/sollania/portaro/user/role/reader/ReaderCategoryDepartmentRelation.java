package cz.sollania.portaro.user.role.reader;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.department.Department;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * Reader category offered in a department (row of def_ctenkat_bud).
 */
@Value
public class ReaderCategoryDepartmentRelation implements Identified<UUID> {

    @NonNull UUID id;
    @NonNull ReaderCategory readerCategory;
    @NonNull Department department;
}
