/*
 * Measures elapsed wall-clock time from a System.nanoTime() snapshot and can wrap a task so its
 * duration is logged at a level picked by thresholds. A meter is created only through start(),
 * which records the snapshot. Every reading (duration, human-readable string, rate, threshold
 * check) subtracts that snapshot from a fresh nanoTime(), and reset() moves the snapshot forward.
 * The static measureAndLog variants start a meter, run the task, map the elapsed time to WARN,
 * INFO or DEBUG through getLogLevel, and log only if the logger has that level enabled.
 */
package cz.sollania.portaro.commons.util;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.event.Level;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TimeMeter {

    /**
     * Raw nanoTime() value that has meaning only as the base of a difference; reset() is the only
     * method that changes it after construction.
     */
    private long startTime;

    public static TimeMeter start() {
        return new TimeMeter(System.nanoTime());
    }

    private long elapsedNanos(){
        return (System.nanoTime() - startTime);
    }

    public Duration elapsedDuration() {
        return Duration.ofNanos(elapsedNanos());
    }

    /**
     * Strictly greater: an elapsed time equal to the given duration gives false, because a zero
     * difference is rejected.
     */
    public boolean isGreaterThan(Duration duration) {
        Duration minused = elapsedDuration().minus(duration);
        return !minused.isZero() && !minused.isNegative();
    }

    public String elapsedTimeString() {
        return DateUtils.toHumanReadableDuration(elapsedDuration());
    }

    public void reset() {
        this.startTime = System.nanoTime();
    }

    /**
     * Example: 500 items after 250,000,000 ns gives 2e-6 items per ns, times 1e9 ns, which is 2000
     * items/s. With zero elapsed nanos the double division yields Infinity or NaN, which
     * Math.round turns into Long.MAX_VALUE or 0.
     */
    public String toCurrentRateString(long itemsProcessed){
        double rowsPerNs = itemsProcessed / (double) elapsedNanos();
        long roundedRowsPerSecond = Math.round(rowsPerNs * TimeUnit.SECONDS.toNanos(1));
        return roundedRowsPerSecond + " items/s";
    }

    public static void measureAndLog(
            @NonNull Runnable fn,
            @NonNull Logger log,
            @NonNull Supplier<@NonNull String> actionDescription,
            @NonNull Duration infoThreshold,
            @NonNull Duration warnThreshold) {
        // Adapts the Runnable to the Supplier overload so both share one measuring path; the null
        // result is discarded.
        Supplier<Object> supplier = () -> {fn.run(); return null;};
        measureAndLog(supplier, log, actionDescription, infoThreshold, warnThreshold);
    }

    public static <RES> RES measureAndLog(
            @NonNull Supplier<RES> fn,
            @NonNull Logger log,
            @NonNull Supplier<@NonNull String> actionDescription,
            @NonNull Duration infoThreshold,
            @NonNull Duration warnThreshold) {
        TimeMeter tm = TimeMeter.start();
        // If fn throws, nothing is logged and the exception passes straight to the caller.
        RES res = fn.get();

        // The elapsed time is read here to pick the level and read again for the message, so the
        // logged time can be slightly larger than the one compared.
        Level logLevel = getLogLevel(infoThreshold, warnThreshold, tm);
        // The description supplier is only invoked when the chosen level is enabled, so building
        // the text costs nothing otherwise.
        if(log.isEnabledForLevel(logLevel)) {
            log.atLevel(logLevel)
                    .log("Action took {}: {}", tm.elapsedTimeString(), actionDescription.get());
        }

        return res;
    }

    public static <RES> RES measureAndLogAlsoFailed(
            @NonNull Supplier<RES> fn,
            @NonNull Logger log,
            @NonNull Supplier<@NonNull String> actionDescription,
            @NonNull Duration infoThreshold,
            @NonNull Duration warnThreshold) {
        TimeMeter tm = TimeMeter.start();
        try {
            RES res = fn.get();

            Level logLevel = getLogLevel(infoThreshold, warnThreshold, tm);
            if (log.isEnabledForLevel(logLevel)) {
                log.atLevel(logLevel)
                        .log("Successful action took {}: {}", tm.elapsedTimeString(), actionDescription.get());
            }
            return res;
        } catch (RuntimeException e) {
            // Failures are timed and classified with the same thresholds as successes; only the
            // message differs, and the original exception is rethrown unchanged.
            Level logLevel = getLogLevel(infoThreshold, warnThreshold, tm);
            if (log.isEnabledForLevel(logLevel)) {
                log.atLevel(logLevel)
                        .log("Failed action took {}: {}", tm.elapsedTimeString(), actionDescription.get());
            }
            throw e;
        }
    }

    public static <RES> RES measureAndLogAlsoFailed(
            @NonNull Supplier<RES> fn,
            @NonNull Logger log,
            @NonNull Supplier<@NonNull String> actionDescription,
            @NonNull Duration warnThreshold) {
        // With a zero info threshold, any positive elapsed time reaches at least INFO, so DEBUG is
        // used only when the measured difference is not positive.
        return measureAndLogAlsoFailed(fn, log, actionDescription, Duration.ZERO, warnThreshold);
    }

    @NonNull
    private static Level getLogLevel(@NonNull Duration infoThreshold, @NonNull Duration warnThreshold, TimeMeter tm) {
        // WARN is tested before INFO. Example with info 1 s and warn 5 s: 3 s gives INFO, 6 s
        // gives WARN, 0.5 s gives DEBUG.
        if(tm.isGreaterThan(warnThreshold)){
            return Level.WARN;
        } else if(tm.isGreaterThan(infoThreshold)){
            return Level.INFO;
        } else {
            return Level.DEBUG;
        }
    }

}
