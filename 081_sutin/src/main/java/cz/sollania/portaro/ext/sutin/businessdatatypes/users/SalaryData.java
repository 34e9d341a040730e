/*
 * Immutable salary record for one worker that the import builds from a SalaryDto. Besides the raw
 * validity dates, it carries a DatetimeRange so the salary can be matched by time through
 * TimeValidited. fromMzda copies the identifiers, dates, weekly hours, type, state and division
 * from the DTO. It fills the money and note fields with fixed defaults and derives validityRange
 * from dateFrom and dateTo through SutinDateUtils.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.SalaryDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.SalaryType;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Business data type.
 *
 * @param divisionId     rather unimportant and unreliable
 * @param state          same, just shows whether salary is from current time
 */
public record SalaryData(
        @NonNull String rowId,
        @NonNull String jobFileId,
        @NonNull LocalDate validFrom,
        @NonNull LocalDate validTo,
        @NonNull BigDecimal basicSalary,
        @NonNull BigDecimal floatingSalary,
        @NonNull BigDecimal rewardMoney,
        @NonNull Integer workPositionId,
        String dealNote,
        @Nullable String note,
        @NonNull BigDecimal weeklyHours,
        SalaryType salaryType,
        @NonNull Integer recordId,
        @Deprecated @NonNull Character state,
        @Deprecated Integer divisionId,
        @NonNull DatetimeRange validityRange
) implements TimeValidited {

    /**
     * basicSalary, floatingSalary and rewardMoney are always BigDecimal.ZERO and dealNote and note
     * are empty strings here, so callers of this factory never get amounts or notes from the DTO.
     */
    public static SalaryData fromMzda(@NonNull SalaryDto salaryDto, @NonNull SutinDateUtils sutinDateUtils) {
        // validFrom and validTo keep the DTO's LocalDates, and validityRange is computed once from
        // the same two dates, so the two representations stay consistent for the record's
        // lifetime.
        return new SalaryData(
                salaryDto.rowId(),
                salaryDto.jobFileId(),
                salaryDto.dateFrom(),
                salaryDto.dateTo(),
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                BigDecimal.ZERO,
                salaryDto.workPositionId(),
                "",
                "",
                salaryDto.weeklyHours(),
                salaryDto.salaryType(),
                salaryDto.recordId(),
                salaryDto.state(),
                salaryDto.divisionId(),
                sutinDateUtils.validityRange(salaryDto.dateFrom(), salaryDto.dateTo())
        );
    }

}
