/*
 * Carries one salary row for a worker and job file over a date range: basic, floating and reward
 * amounts as BigDecimal, weekly hours, the SalaryType and a state character. Every component
 * except dealNote, note, salaryType and the deprecated divisionId is marked non-null with Lombok's
 * @NonNull.
 */
package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record SalaryDto(
        @NonNull String rowId,

        @NonNull Integer elementId,
        @NonNull String jobFileId,
        @NonNull LocalDate dateFrom,

        @NonNull LocalDate dateTo,
        @NonNull BigDecimal basicSalary,

        @NonNull BigDecimal floatingSalary,
        @NonNull BigDecimal rewardMoney,
        @NonNull Integer groupZmId,

        @NonNull Integer workPositionId,
        String dealNote,
        @Nullable String note,
        @NonNull BigDecimal weeklyHours,
        SalaryType salaryType,
        @NonNull Integer recordId,
        @NonNull Character state,

        @Deprecated
        Integer divisionId
) {
}
