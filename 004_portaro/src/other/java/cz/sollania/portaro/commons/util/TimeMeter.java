/*
 * Measures wall-clock time elapsed since a start point taken from System.currentTimeMillis.
 * Instances come only from start(), because the generated constructor is private. Each query
 * recomputes the elapsed time against the current clock, and reset() moves the start point.
 * logTime times a supplier and picks the log level by comparing the elapsed time with two
 * thresholds.
 */
package cz.sollania.portaro.commons.util;

import java.time.Duration;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.slf4j.Logger;

/**
 * Class for purposes of time metering.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TimeMeter {
    /**
     * Start point in epoch milliseconds; only start() and reset() set it.
     */
    private long startTime;


    public static TimeMeter start() {
        return new TimeMeter(System.currentTimeMillis());
    }
    public long elapsedTime() {
        return System.currentTimeMillis() - startTime;
    }
    public Duration elapsedDuration() {
        return Duration.ofMillis(elapsedTime());
    }
    public boolean isGreaterThan(Duration duration) {
        return elapsedTime() > duration.toMillis();
    }
    public String elapsedTimeString() {
        return DateUtils.toHumanReadableDuration(elapsedDuration());
    }
    public void reset() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Present current rate in items processed per second
     * @param itemsProcessed items processed from beginning
     * @return string in format e.g. "10000 items/s"
     */
    public String toCurrentRateString(long itemsProcessed) {
        // The rate is computed per millisecond and then scaled by 1000, e.g. 5000 items after 2000
        // ms gives 2.5 per ms, rounded to 2500 items/s.
        double rowsPerMs = (double) itemsProcessed / elapsedTime();
        long roundedRowsPerSecond = Math.round(rowsPerMs * 1000);
        return roundedRowsPerSecond + " items/s";
    }

    public static <RES> RES logTime(@NonNull Supplier<RES> fn, @NonNull Logger log, @NonNull String actionDescription, @NonNull Duration infoThreshold, @NonNull Duration warnThreshold) {
        TimeMeter tm = TimeMeter.start();
        RES res = fn.get();
        // The warn threshold is checked first, so it wins when both thresholds are exceeded. A
        // time exactly equal to a threshold does not exceed it, because isGreaterThan compares
        // strictly.
        if (tm.isGreaterThan(warnThreshold)) {
            log.warn("{} took {}", actionDescription, tm.elapsedTimeString());
        } else if (tm.isGreaterThan(infoThreshold)) {
            log.info("{} took {}", actionDescription, tm.elapsedTimeString());
        } else {
            log.debug("{} took {}", actionDescription, tm.elapsedTimeString());
        }
        return res;
    }
}
