package cz.sollania.portaro.commons.object.repo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.time.Instant;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@RequiredArgsConstructor
public class TimeLimitedSingleValueRepository<E> implements SingleValueRepository<E, String> {
	
	@NonNull
	private final Duration validityDuration;
	@NonNull
	private final SingleValueRepository<TimeLimitedPayload<E>, String> delegate;
	
	/**
	 * Store given payload; after the given validityDuration expires the payload will not be available anymore.
	 *
	 * @param payload Payload object to store
	 * @return Identification string for the object
	 */
	@Override
	public String store(@NonNull E payload) {
		// The deadline is fixed at store time: with a 10-minute duration, a value stored at T is
		// readable until just before T+10min.
		var timeLimitedPayload = TimeLimitedPayload.ofDuration(this.validityDuration, payload);
		return delegate.store(timeLimitedPayload);
	}
	
	/**
	 * Restore the stored payload.
	 *
	 * @param id Identification string of the object
	 * @return Payload object if not expired.
	 */
	@Override
	public Optional<E> restore(@NonNull String id) {
		var timeLimitedPayload = delegate.restore(id);
		if (timeLimitedPayload.isEmpty())
			return Optional.empty();
		
		// Expired entries stay in the delegate and are only hidden; callers see the same empty
		// result as for an unknown id.
		if (!timeLimitedPayload.get().isValid()) {
			return Optional.empty();
		}
		
		return Optional.of(timeLimitedPayload.get().getPayload());
	}
	
	@Value
	@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"validityDeadline", "payload"})))
	public static class TimeLimitedPayload<E> {
		@NonNull
		Instant validityDeadline;
		@NonNull
		E payload;
		
		/**
		 * A zero or negative duration yields a payload that is already invalid.
		 */
		public static <E> TimeLimitedPayload<E> ofDuration(Duration validityDuration, E payload) {
			var validityDate = Instant.now().plus(validityDuration);
			return new TimeLimitedPayload<>(validityDate, payload);
		}
		
		/**
		 * Keeps this derived value out of Jackson output, so only the deadline and payload are
		 * serialized.
		 */
		@JsonIgnore
		public boolean isValid() {
			// The deadline is exclusive: at exactly validityDeadline the payload is already
			// expired.
			return Instant.now().isBefore(validityDeadline);
		}
	}
}
