package cz.sollania.portaro.platform;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.util.TimeMeter;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

/**
 *  When an instance of this class is created, we get current state of memory.
 *  It then allows us to log the memory change to the last point.<br />
 *  This way we can know which parts of our application have memory leaks.<br />
 *  <br />
 *  Usage: instantiate this class. Then perform some action, and at the end just call method logWhenHighDeltaAndReset() to log
 *  change in memory usage (only if it was crossing the threshold). The reference point is reset by that method,
 *  so it can be called repeatedly.
 *  <br />
 *  It is also possible to use function 'watch' to watch the memory and run a function
 *  and after it is finished, get the memory change.
 */
@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@Slf4j
public class MemoryState {
	
	/**
	 * The baseline is taken at construction, so a delta covers everything allocated since the
	 * instance was created.
	 */
	long lastUsedMemory = used();
	final TimeMeter lastMemoryUsageTime = TimeMeter.start();

	/**
	 * Runs a given function and returns a result together with the memory change.
	 */
	public static <RES> MemoryChangedResult<RES> watch(Supplier<RES> fn) {
		final MemoryState memoryState = new MemoryState();
		final RES value = fn.get();
		// Read before any reset, so the change covers only the supplied function plus whatever the
		// JVM did concurrently.
		final MemoryChange memoryChange = memoryState.currentChange();
		return new MemoryChangedResult<>(value, memoryChange);
	}
	
	/**
	 * Runs a given function and returns the memory change.
	 */
	public static MemoryChange watch(Runnable fn) {
		final MemoryState memoryState = new MemoryState();
		fn.run();
		return memoryState.currentChange();
	}
	
	public static MemoryChange watchAndGc(Runnable fn) {
		final MemoryState memoryState = new MemoryState();
		fn.run();
		// Asks for a collection before measuring so that garbage the function left behind is less
		// likely to count as growth; System.gc is only a hint.
		gc();
		return memoryState.currentChange();
	}
	
	public void logWhenHigh(long threshold, String logContextDescription) {
		// Compares absolute used memory, not a delta, and leaves the baseline untouched.
		if (used() > threshold) {
			log.warn("Used memory is high: {}, context: {}", FileUtils.bytesToString(used()), logContextDescription);
		}
	}
	
	public void logWhenHighDeltaAndReset(long threshold, String logContextDescription) {
		final MemoryChange change = currentChange();
		// Only growth above the threshold is logged; a shrink gives a negative delta and is never
		// logged.
		if (change.isGtThan(threshold)) {
			log.warn("Memory usage increased by {} (to {}) in {}, context: {}",
					FileUtils.bytesToString(change.delta()),
					FileUtils.bytesToString(change.current()),
					lastMemoryUsageTime.elapsedTimeString(),
					logContextDescription
			);
		}
		// The baseline is reset even when nothing was logged, so each call measures only the
		// interval since the previous call.
		lastMemoryUsageTime.reset();
		lastUsedMemory = change.current();
	}
	
	public MemoryChange currentChange() {
		return new MemoryChange(lastUsedMemory, used());
	}
	
	public long used() {
		// Heap currently allocated minus its free part, so garbage not yet collected counts as
		// used and values fluctuate with GC.
		return total() - free();
	}
	
	public long max() {
		return Runtime.getRuntime().maxMemory();
	}
	
	public long free() {
		return Runtime.getRuntime().freeMemory();
	}
	
	public long total() {
		return Runtime.getRuntime().totalMemory();
	}
	
	public static void gc() {
		System.gc();
	}
	
	/**
	 * For example previous 100 MB and current 130 MB give a delta of 30 MB, which is greater than
	 * a 20 MB threshold.
	 */
	public record MemoryChange(long previous, long current) {
		public long delta() {
			return current - previous;
		}
		public boolean isGtThan(long threshold) {
			return delta() > threshold;
		}

		@Override
		public String toString() {
			return "Memory increased by %s (to %s)".formatted(FileUtils.bytesToString(delta()), FileUtils.bytesToString(current));
		}
	}

	public record MemoryChangedResult<RES>(RES result, MemoryChange memoryChange) {}
	
}
