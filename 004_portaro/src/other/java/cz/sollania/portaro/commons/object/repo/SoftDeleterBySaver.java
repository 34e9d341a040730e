/*
 * Deletes softly: it stamps the deletion time and saves the object rather than removing it.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.SoftDeletable;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SoftDeleterBySaver<E extends SoftDeletable> implements Deleter<E> {
	
	@NonNull
	private final Saver<E> saver;
	
	@Override
	public void delete(E object) {
		// The stamp must be set before saving, or the stored object stays unmarked.
		object.setDeleted(Instant.now());
		saver.save(object);
	}
}
