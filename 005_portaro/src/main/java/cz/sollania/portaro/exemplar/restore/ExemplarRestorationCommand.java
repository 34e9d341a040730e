package cz.sollania.portaro.exemplar.restore;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

/**
 * Restore of a discarded exemplar, done by the initiator in the current department.
 */
public record ExemplarRestorationCommand(
        @NonNull Exemplar exemplar,
        @NonNull Department currentDepartment,
        @NonNull BasicUser initiator
) {}
