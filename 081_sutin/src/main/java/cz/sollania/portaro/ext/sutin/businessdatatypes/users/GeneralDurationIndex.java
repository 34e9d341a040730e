package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Je potřeba assignovat časové období k nějakým podrobným údajům.
 *
 */
@Slf4j
@RequiredArgsConstructor
public class GeneralDurationIndex<T> {
    /**
     * The values are wrapped with their ranges so that DurationIndex can search them.
     */
    @NonNull
    private final DurationIndex<ValiditedItem<T>> items = new DurationIndex<>();

    @NonNull
    private final ZoneId zoneId;

    /**
     * Both dates are whole days and inclusive; the range is built in this index's zone.
     */
    public void add(@NonNull T item, @NonNull LocalDate validFrom, @NonNull LocalDate validToInclusive) {
        var range = DatetimeRange.ofDaysInclusive(validFrom, validToInclusive, zoneId);

        var added = new ValiditedItem<>(item, range);

        items.add(added);
    }

    /**
     * Nalezne to, co bylo platně v daném rozsahu časové platnosti.
     * (Nalezne časové období, které nějakým svým okamžikem bylo platné v rozsahu časové platnosti.)
     *
     * @return seznam prvků časové řady, jejichž časová platnost zasahuje do daného rozsahu.
     */
    @NonNull
    public List<T> getValidThrough(@NonNull LocalDate from, @NonNull LocalDate toInclusive) {
        // The query range is built the same way as in add, so a query for the same dates matches
        // the stored item.
        var range = DatetimeRange.ofDaysInclusive(from, toInclusive, zoneId);

        return items.getValidThrough(range).stream().map(ValiditedItem::item).toList();
    }

    /**
     * Nalezní to, co bylo, nebo je platné kdykoli v celém daném měsící (nebo částí).
     *
     */
    @NonNull
    public List<T> getValidThrough(@NonNull YearMonth month) {
        return items.getValidThrough(month, zoneId).stream().map(ValiditedItem::item).toList();
    }

    /**
     * Metoda-proxy pro {@link #getValidThrough(LocalDate, LocalDate)} která není závislá na implementaci rozsahu časové platnosti, pouze na {@link TimeValidited} rozhraní,
     * které vrací {@link DatetimeRange}.
     *
     * @param timeValidited time validited
     */
    public @NonNull List<T> getValidThrough(@NonNull TimeValidited timeValidited) {
        return items.getValidThrough(timeValidited).stream().map(ValiditedItem::item).toList();
    }

    /**
     * This wrapper pairs a value with its validity range so it can be placed on the time axis.
     */
    private record ValiditedItem<T>(@NonNull T item, @NonNull DatetimeRange validityRange) implements TimeValidited { }
}
