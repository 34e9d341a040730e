/*
 * Keeps bulk synchronizers in a map keyed by synchronization key, filled through register and read
 * back either by key or all at once.
 */
package cz.sollania.portaro.ext.synchronizer;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Registry containing synchronizers with synchronization key.
 * Thus synchronizers can be loaded by synchronization key.
 *
 * @param <E> type of synchronized item
 */
@RequiredArgsConstructor
public class ForeignSystemSynchronizerRegistry<E> {
	
	public void register(@NonNull String systemSynchronizationKey, @NonNull BulkSynchronizer<? extends E> synchronizer) {
		// The unchecked cast lets a synchronizer of a subtype be stored in the map of E;
		// registering a key again replaces the earlier synchronizer.
		mapOfConcreteForeignSystemSynchronizer.put(systemSynchronizationKey, (BulkSynchronizer<E>)synchronizer);
	}
	
	public @NonNull BulkSynchronizer<? extends E> getSystemSynchronizerByName(@NonNull String systemSynchronizationName) {
		 // An unknown key throws NullPointerException with the not-supported message instead of
		 // returning null.
		 return Objects.requireNonNull(
				 mapOfConcreteForeignSystemSynchronizer.get(systemSynchronizationName),
				 "Sync system %s is NOT supported.".formatted(systemSynchronizationName)
		);
	}

	public Collection<BulkSynchronizer<E>> getAllSynchronizers() {
		// Returns the map's values view, not a copy, so later registrations show up in it.
		return mapOfConcreteForeignSystemSynchronizer.values();
	}
	
	@NonNull
	private final Map<String, BulkSynchronizer<E>> mapOfConcreteForeignSystemSynchronizer;

}
