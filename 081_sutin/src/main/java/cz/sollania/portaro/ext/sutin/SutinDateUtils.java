package cz.sollania.portaro.ext.sutin;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
@Slf4j
public class SutinDateUtils {

	@NonNull
	private final RecordEditationHelper recordEditationHelper;
	@NonNull
	private final ZoneId zoneId;

	/**
	 * Converts [validFrom, validToInclusive] date interval (both ends are inclusive) to {@link DatetimeRange}
	 *
	 * @return {@link DatetimeRange}
	 */
	@NonNull
	public DatetimeRange validityRange(@Nullable LocalDate validFrom, @Nullable LocalDate validToInclusive) {
		// A null or far-future validFrom becomes a null start, a null or far-future validToInclusive
		// an open end: the end date is checked before it is shifted by one day.
		final Instant from = toInstant(validFrom);
		// The inclusive end day becomes an exclusive start of the next day, so an end date of
		// 2024-03-31 gives 2024-04-01T00:00 in zoneId.
		final Instant exclusiveTo = toInstant(validToInclusive) == null ? null : validToInclusive.plusDays(1).atStartOfDay(zoneId).toInstant();
		return DatetimeRange.of(from, exclusiveTo);
	}

	/**
	 * Returns range covering all days of given month as {@link DatetimeRange}
	 *
	 * @return {@link DatetimeRange}
	 */
	@NonNull
	public DatetimeRange validityRange(@NonNull YearMonth yearMonth) {
		return DatetimeRange.ofDaysInclusive(yearMonth.atDay(1), yearMonth.atEndOfMonth(), zoneId);
	}

	/**
	 * Converts LocalDate in configured time zone to Instant. If null or skipped, returns null.
	 */
	public @Nullable Instant toInstant(@Nullable LocalDate date) {
		// Dates after 2030 are treated as open-ended sentinels and yield null. setDay uses a
		// looser limit of 2200, so 2100-01-01 is still stored as a subfield but never becomes a
		// range boundary.
		if (date == null || isDateSkipped(date, 2030)) {
			return null;
		}
		return date.atStartOfDay(zoneId).toInstant();
	}

	/**
	 * Sets date value to given subfield. If null or skipped, does nothing.
	 */
	public void setDay(@Nullable LocalDate localDate, @NonNull FieldTypeId subfieldTypeId,
			@NonNull RecordEditation recordEditation, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
		// A null or skipped date leaves the subfield untouched, so no existing value is cleared.
		if (localDate == null || isDateSkipped(localDate, 2200)) {
			return;
		}
		recordEditationHelper.setDateSubfieldValue(localDate, true, subfieldTypeId.existingParent(), true, subfieldTypeId,
				recordEditation, ctx, currentAuth);
	}

	public static boolean isDateSkipped(@NonNull LocalDate date, int yearSkipThreshold) {
		// Years before 2000 are only logged and never skipped.
		if (date.getYear() < 2000) {
			log.warn("Got strange date with year < 2000: {}", date);
		}
		if (date.getYear() > yearSkipThreshold) {
			log.info("Skipping date {} > year {}", date, yearSkipThreshold);
			return true;
		}
		return false;
	}
}
