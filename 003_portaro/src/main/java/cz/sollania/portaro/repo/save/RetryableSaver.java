package cz.sollania.portaro.repo.save;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.time.Duration;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.retry.support.RetryTemplate;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RetryableSaver<ENTITY, RET> implements Saver<ENTITY, RET> {

	@NonNull
	private final Saver<ENTITY, RET> target;
	
	@NonNull
	private final RetryTemplate retryTemplate;

	/**
	 * Creates a new instance of {@link RetryableSaver}, which saves the entity to the underlying target saver with a retry with fixed delay.
	 * @param target Underlying saver
	 * @param maxAttempts Maximum number of attempts
	 * @param interval Delay in between the attempts (end to end)
	 * @param throwables Throwables on which to retry
	 */
	public static <ENTITY, RET> RetryableSaver<ENTITY, RET> ofFixedBackoff(@NonNull Saver<ENTITY, RET> target, int maxAttempts, @NonNull Duration interval, @NonNull List<Class<? extends Throwable>> throwables) {
		// maxAttempts counts the first call too, so 3 means at most two retries; only listed
		// throwable types are retried, and others propagate at once.
		final RetryTemplate retryTemplate = RetryTemplate.builder()
			.maxAttempts(maxAttempts)
			.fixedBackoff(interval)
			.retryOn(throwables)
			.build();
		return new RetryableSaver<>(target, retryTemplate);
	}
	
	@NonNull
	@Override
	public RET save(@NonNull ENTITY entity) {
		// When attempts run out, the last exception thrown by the target propagates to the caller.
		return retryTemplate.execute(context -> saveInRetryAttempt(entity));
	}

	@NonNull
	private RET saveInRetryAttempt(ENTITY entity) {
		// The target is called again with the same entity on each attempt, so its save should
		// tolerate repetition after a partial failure.
		return target.save(entity);
	}
}
