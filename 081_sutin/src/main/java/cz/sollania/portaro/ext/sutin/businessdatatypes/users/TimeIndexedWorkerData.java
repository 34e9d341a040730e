/*
 * Indexes one worker's job records and salary records by validity time and answers cross-lookups
 * between them. The lookups find the job that owns a salary, the salaries covering a month, and
 * the weekly hours of a job. Each lookup first matches records by time through
 * DurationIndex.getValidThrough. When time matching finds nothing, it falls back to pairing a
 * salary's jobFileId with a job's rowId. Weekly hours come back as an ImportedValue that is Ok
 * only when every matching salary agrees.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.ext.sutin.internaldatatypes.ImportedValue;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class TimeIndexedWorkerData {

    @NonNull
    private final DurationIndex<DataWithRecord<JobData>> employmentStatusIndex;
    @NonNull
    private final DurationIndex<DataWithRecord<SalaryData>> salaryIndex;

    public static TimeIndexedWorkerData build(List<JobData> jobData, List<SalaryData> salaryData,
                                              PersonData personData) {
        // An empty salary list only logs a warning; the index is still built, and later
        // weekly-hours lookups then end in a Problems value.
        if (salaryData.isEmpty()) {
            log.warn("Missing salary data for {}!", personData);
        }
        // Each record is wrapped in DataWithRecord before indexing, so the getters and lookups
        // return wrappers rather than the bare JobData or SalaryData.
        return new TimeIndexedWorkerData(
                DurationIndex.of(
                        jobData.stream().map(DataWithRecord::new).toList()
                ),
                DurationIndex.of(
                        salaryData.stream().map(DataWithRecord::new).toList()
                )
        );
    }

    @NonNull
    public Collection<DataWithRecord<JobData>> getEmploymentStates() {
        return this.employmentStatusIndex.getAll();
    }

    @NonNull
    public Collection<DataWithRecord<SalaryData>> getSalaries() {
        return this.salaryIndex.getAll();
    }

    @NonNull
    public Optional<DataWithRecord<JobData>> findEmploymentStatusFor(@NonNull SalaryData salaryData) {

        // The salary itself is passed as the time key, so jobs are matched against its
        // validityRange.
        final List<DataWithRecord<JobData>> employmentStates = this.employmentStatusIndex.getValidThrough(salaryData);

        return switch (employmentStates.size()) {
            // The fallback keeps any job whose rowId equals the salary's jobFileId; findAny makes
            // the choice unspecified if several match, and it yields empty if none do.
            case 0 -> {
                log.debug("Falling back to ID pairing because no employment status was found for salary {} in {}",
                        salaryData, employmentStatusIndex);
                log.warn("Cannot find matching employment information for imported salary rowId={} in given range [{},{}]",
                        salaryData.rowId(), salaryData.validFrom(), salaryData.validTo());
                yield employmentStatusIndex.getAll().stream()
                        .filter(employmentState -> employmentState.getData().rowId().equals(salaryData.jobFileId()))
                        .findAny();
            }
            case 1 -> Optional.of(ListUtil.getFirst(employmentStates));
            // Keeps the job with the highest numeric rowId but stops at the first active job
            // reached. For example, rowIds 5, 12, 8 with none active give 12; if 8 is active, the
            // loop stops on it and returns 8. A non-numeric rowId makes parseInt throw
            // NumberFormatException.
            default -> {
                log.warn("Too many employment states found for {} in {}", salaryData, employmentStatusIndex);
                DataWithRecord<JobData> result = null;
                Iterator<DataWithRecord<JobData>> it = employmentStates.iterator();
                // prefer the currently active state, otherwise the one with the highest row id
                while (it.hasNext()) {
                    DataWithRecord<JobData> next = it.next();
                    if (    result == null ||
                            Integer.parseInt(next.getData().rowId()) > Integer.parseInt(result.getData().rowId())) {
                        result = next;
                    }
                    if (next.getData().isSutinCurrentActive()) {
                        result = next;

                        break;
                    }
                }
                yield Optional.ofNullable(result);
            }
        };
    }

    @NonNull
    public List<DataWithRecord<SalaryData>> findSalariesFor(@NonNull MonthAttendance monthAttendance) {
        // Can return zero, one or several salaries, for example when a salary change falls inside
        // the month.
        return salaryIndex.getValidThrough(monthAttendance.validityRange());
    }

    @NonNull
    public ImportedValue<BigDecimal> findWeeklyHoursFor(@NonNull JobData jobData) {
        // Salaries are matched against the job's validity through the same overlap lookup used for
        // salaries and jobs.
        final List<DataWithRecord<SalaryData>> salaries = salaryIndex.getValidThrough(jobData);

        if (salaries.isEmpty()) {
            log.warn("Falling back to ID pairing because no weekly hours based on validity time were found for job data {} in {}",
                    jobData, salaryIndex);
            // The ID fallback keeps every salary whose jobFileId equals the job's rowId, and this
            // list may also be empty.
            final List<DataWithRecord<SalaryData>> idPairedSalaries = salaryIndex.getAll().stream()
                    .filter(salary -> salary.getData().jobFileId().equals(jobData.rowId()))
                    .toList();

            return ensureSameValues(idPairedSalaries, SalaryData::weeklyHours, "weekly hours", jobData.toBriefString());
        }

        return ensureSameValues(salaries, SalaryData::weeklyHours, "weekly hours", jobData.toBriefString());
    }

    /**
     * Compares every entry against the first using equals, so no value is guessed when entries
     * disagree. For BigDecimal, equals is scale-sensitive: weekly hours of 40 and 40.0 count as
     * different and yield Problems.
     */
    private static <C extends TimeValidited, T> ImportedValue<T> ensureSameValues(List<DataWithRecord<C>> salaries,
                                                                                  Function<C, T> valueAccessor,
                                                                                  String valueName,
                                                                                  String queryObject) {
        // An empty list becomes a Problems value instead of an exception, so the caller can record
        // the gap and carry on.
        if (salaries.isEmpty()) {
            log.debug("No {} can be recovered for {} from {}", valueName, queryObject, salaries);
            log.warn("No {} can be recovered for {}!", valueName, queryObject);
            return ImportedValue.Problems.of("No %s could be recovered.".formatted(valueName));
        }

        final T data = valueAccessor.apply(salaries.getFirst().getData());

        for (int i = 1; i < salaries.size(); i++) {
            final T nextData = valueAccessor.apply(salaries.get(i).getData());

            if (!data.equals(nextData)) {
                log.debug("Too many different {} found for {} in {}", valueName, queryObject, salaries);
                log.warn("Too many different {} found for {}. None chosen!", valueName, queryObject);
                return ImportedValue.Problems.of("Too many different %s found. Chosen none.".formatted(valueName));
            }
        }

        return ImportedValue.Ok.of(data);
    }

    /**
     * Reads the division directly from the job record; neither index is consulted.
     */
    @NonNull
    public String findDivisionIdFor(@NonNull JobData jobData) {
        return jobData.divisionId();
    }

}
