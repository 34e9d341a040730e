package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

/**
 * Whether the record can have exemplars in the department: the record is exemplarable and the
 * department too.
 */
public class ContextualRecordCanHaveExemplarsPredicate implements ContextualFunction<Record, Department, Boolean> {

    @Override
    public Boolean getOn(@NonNull Record record, @NonNull Department department) {
        return record.isExemplarable() && Boolean.TRUE.equals(department.getExemplarable());
    }
}
