package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Indexované nastavení na časovou osu.
 *
 */
@Slf4j
@NoArgsConstructor
public class DurationIndex<T extends TimeValidited> {

    @NonNull
    private final List<T> items = new ArrayList<>();

    /**
     * Items are added one at a time in list order, so collisions within the given list are logged
     * as well.
     */
    public static <T extends TimeValidited> DurationIndex<T> of(List<T> existingItems) {
        DurationIndex<T> newIndex = new DurationIndex<>();

        for (T item: existingItems) {
            newIndex.add(item);
        }

        return newIndex;
    }

    /**
     * Přidá položku indexu.
     *
     * @param item přidávaná položka indexu (připojuje se na konec).
     */
    public void add(@NonNull T item) {
        // The check runs before insertion so the new item is not reported as colliding with
        // itself.
        logCollidingInterval(item);

        items.add(item);
    }

    /**
     * Vrátí všechny položky na časové ose.
     *
     * @return nemodifikovatelný seznam prvků na časové ose.
     */
    @NonNull
    public List<T> getAll() {
        // The view is read-only but still reflects later additions.
        return Collections.unmodifiableList(items);
    }

    /**
     * Nalezne to, co bylo platně v daném rozsahu časové platnosti.
     * (Nalezne časové období, které nějakým svým okamžikem bylo platné v rozsahu časové platnosti.)
     *
     * @param range časový rozsah, nesmí být null
     *
     * @return seznam prvků časové řady, jejichž časová platnost zasahuje do daného rozsahu.
     */
    @NonNull
    public List<T> getValidThrough(@NonNull  DatetimeRange range) {
        ArrayList<T> found = new ArrayList<>();

        // This is a linear scan over all items; the order of the result follows the order of
        // insertion.
        for (var item : items) {
            // Any overlap counts, so an item valid for a single day inside the range is returned.
            if (item.validityRange().touches(range)) {
                found.add(item);
            }
        }

        return found;
    }

    /**
     * Nalezní to, co bylo, nebo je platné kdykoli v celém daném měsících.
     *
     * @param month nebudeme hledat, v aktuálním měsíci, ale v daném měsíci.
     * @param zoneId časové pásmo
     */
    @NonNull
    public List<T> getValidThrough(@NonNull YearMonth month, ZoneId zoneId) {
        // The whole calendar month counts, from day 1 up to and including its last day, e.g.
        // 2024-02 covers 1 to 29 February.
        var range = DatetimeRange.ofDaysInclusive(month.atDay(1), month.atEndOfMonth(), zoneId);

        return getValidThrough(range);
    }

    /**
     * Metoda-proxy pro {@link #getValidThrough(DatetimeRange)} která není závislá na implementaci rozsahu časové platnosti, pouze na {@link TimeValidited} rozhraní,
     * které vrací {@link DatetimeRange}.
     *
     * @param timeValidited time validited
     */
    public @NonNull List<T> getValidThrough(@NonNull TimeValidited timeValidited) {
        return getValidThrough(timeValidited.validityRange());
    }

    /**
     * Pokud nové přidávané období zasahuje do nějakého již existujícího, pouze to loguje.
     * Nijak to neřeší!
     *
     */
    private void logCollidingInterval(T added) {
        // Overlapping items are still added after the warning, so the index can hold several items
        // valid at the same time.
        var collisions = getValidThrough(added.validityRange());

        if (!collisions.isEmpty()) {
            log.warn("Added item {} collides with already existing intervals: {}!", added, collisions);
        }
    }

    @Override
    public String toString() {
        return "DurationIndex{" +
                "items=" + items +
                '}';
    }
}
