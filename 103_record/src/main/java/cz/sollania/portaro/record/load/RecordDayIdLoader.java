package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Loads IDs of records falling into a time span within a department; every range is inclusive at
 * the start and exclusive at the end.
 */
public interface RecordDayIdLoader {

	/**
	 * @param inclusiveFrom inkluzivni
	 * @param exclusiveTo   exkluzivni
	 * @param ctx           oddeleni
	 * @return seznam ID zaznamu v danem rozsahu
	 */
	List<UUID> load(@NonNull Instant inclusiveFrom, @NonNull Instant exclusiveTo, @NonNull Department ctx);

	/**
	 * @param dates seznam dnu
	 * @param ctx   oddeleni
	 * @return seznam ID zaznamu v zadanych dnech
	 */
	List<UUID> load(@NonNull Collection<LocalDate> dates, @NonNull Department ctx);

	/**
	 * @param from              inkluzivni
	 * @param exclusiveTo       exkluzivni
	 * @param timeZoneProvider
	 * @param ctx               oddeleni
	 * @return seznam ID zaznamu ve vstupnim rozsahu v danem casovem pasmu
	 */
	default List<UUID> load(@NonNull LocalDate from,
							@NonNull LocalDate exclusiveTo,
							@NonNull Provider<ZoneId> timeZoneProvider,
							@NonNull Department ctx) {
		// The zone is resolved once per call, so day boundaries follow the zone current at that
		// moment.
		ZoneId zone = timeZoneProvider.get();
		// Turns local days into instants at the start of each day in the zone, e.g. from 1st to
		// 3rd covers the 1st and 2nd only; toNotEmpty rejects a range that does not yield a
		// non-empty one.
		return load(DatetimeRange.ofStartOfDays(from, exclusiveTo, zone).toNotEmpty(), ctx);
	}

	/**
	 * @param ctx oddeleni
	 * @return seznam ID zaznamu ve vstupnim rozsahu
	 */
	default List<UUID> load(@NonNull NotEmptyBoundedDatetimeRange range,
							@NonNull Department ctx) {
		// Passes the range bounds through unchanged, keeping start inclusive and end exclusive.
		return load(range.inclusiveFromDate(), range.exclusiveToDate(), ctx);
	}

}
