package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * @param datetimeRange období, ve kterém by žadatel výpůjčku obdržel
 */
public record DocumentAvailabilityRequest(
        @NonNull Record document,
        @NonNull User requester,
        @NonNull Department requestDepartment,
        @NonNull NotEmptyBoundedDatetimeRange datetimeRange
) {}
