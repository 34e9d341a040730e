/*
 * Finds free time slots for a document at the request department. It loads the occupied timeslots
 * of loans of that record at that department that overlap the range. It then turns the
 * department's weekly opening hours into one slot per opening interval per day, in Czech time. It
 * keeps only slots that lie wholly inside the range and touch no occupied slot.
 */
package cz.sollania.portaro.loan.availability.timeslot;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.LocalTimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.Department;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Sloty jsou úseky otevírací doby pobočky ve dnech požadovaného období; volný je slot, který leží celý v období
 * a nepřekrývá se s žádným obsazeným slotem ({@code vypuc_timeslot}) výpůjčky téhož záznamu na téže pobočce.
 */
@RequiredArgsConstructor
public class SpringDbRecordBasedSlotAvailabilityResolver implements RecordBasedSlotAvailabilityResolver {

    /**
     * The two inequalities select timeslots that overlap the half-open request range; a timeslot
     * ending exactly at its start or starting exactly at its end is not loaded.
     */
    private static final String OCCUPIED_SQL = "select ts.datum_od, ts.datum_do from vypuc_timeslot ts join vypuc2 v on v.id_vypuc = ts.fk_vypuc"
            + " where v.record_id = :recordId and v.fk_pujc = :departmentId and ts.datum_od < :toDate and ts.datum_do > :fromDate";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final ContextualProvider<Department, Map<DayOfWeek, List<LocalTimeRange>>> departmentOpeningProvider;

    @Override
    public TimeslotAvailabilityResult resolve(@NonNull DocumentSlotAvailabilityRequest request) {
        NotEmptyBoundedDatetimeRange range = request.datetimeRange();
        List<NotEmptyBoundedDatetimeRange> occupied = jdbcTemplate.query(OCCUPIED_SQL, Map.of(
                "recordId", request.document().getId(),
                "departmentId", request.requestDepartment().getId(),
                "fromDate", Timestamp.from(range.inclusiveFromDate()),
                "toDate", Timestamp.from(range.exclusiveToDate())
        ), (rs, rowNum) -> DatetimeRange.of(DbUtils.instantNotNull(rs, "datum_od"), DbUtils.instantNotNull(rs, "datum_do")).toNotEmptyBounded());
        Map<DayOfWeek, List<LocalTimeRange>> opening = departmentOpeningProvider.getOn(request.requestDepartment());
        // Days without an opening entry give no slots, and intervals whose start is not before
        // their end are skipped. Example: range Monday 10:00 to Tuesday 00:00, opening Monday
        // 9:00-12:00 and 13:00-17:00, with an occupied 14:00-15:00. The 9:00-12:00 slot starts
        // before the range and the 13:00-17:00 slot overlaps the occupied one, so nothing is free.
        List<NotEmptyBoundedDatetimeRange> free = range.streamLocalDates(CoreConstants.CZECH_TIME_ZONE_ID)
                .flatMap(date -> opening.getOrDefault(date.getDayOfWeek(), List.of()).stream()
                        .filter(time -> time.fromTime().isBefore(time.toTime()))
                        .map(time -> DatetimeRange.of(time.fromTime().atDate(date), time.toTime().atDate(date), CoreConstants.CZECH_TIME_ZONE_ID).toNotEmptyBounded()))
                .filter(slot -> !slot.inclusiveFromDate().isBefore(range.inclusiveFromDate()) && !slot.exclusiveToDate().isAfter(range.exclusiveToDate()))
                .filter(slot -> occupied.stream().noneMatch(slot::touches))
                .toList();
        return new TimeslotAvailabilityResult(free);
    }
}
