/*
 * Reports the latest backup outcome as a Spring Boot actuator health. It starts as UNKNOWN,
 * becomes UP after a fully sent backup, and becomes DOWN with the exception on any failure. Both
 * failure setters share one rule that keeps the first of several closely spaced failures, so a run
 * that reports one break twice keeps its first cause.
 */
package cz.sollania.portaro.databasebackup;

import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.boot.actuate.health.Status;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DbBackupHealthIndicator implements HealthIndicator {

	private static final long TEN_SECONDS_IN_NANOS = 10_000_000_000L;
	private final @NonNull ReentrantLockLocker locker = new ReentrantLockLocker();
	private @NonNull Health health;
	private long lastFailTimestamp = -1;

	public static DbBackupHealthIndicator initiallyUnknown() {
		return new DbBackupHealthIndicator(Health.unknown().build());
	}

	public void setUp() {
		health = locker.lock(() ->
				Health.up().build()
		);
	}

	public void setFailedSending(Exception e) {
		setFailed(e);
	}

	public void setFailedBackup(Exception e) {
		setFailed(e);
	}

	// Further failures within ten seconds keep the first recorded one while it stands
	private void setFailed(Exception e) {
		health = locker.lock(() -> {
			long failTimestamp = System.nanoTime();
			// With DOWN recorded at 0 s, a failure at 3 s leaves it in place and one at 12 s
			// replaces it. The status check handles the first failure, since the -1 start says
			// nothing against nanoTime's arbitrary origin.
			if (failTimestamp - lastFailTimestamp > TEN_SECONDS_IN_NANOS || !Status.DOWN.equals(health.getStatus())) {
				lastFailTimestamp = failTimestamp;
				return Health.down(e).build();
			}
			return health;
		});
	}

	@Override
	public Health health() {
		return health;
	}
}
