package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.SoftDeletable;

import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saver which can "delete" objects by saving.
 * Sets time of deletion via {@link cz.sollania.portaro.commons.object.SoftDeletable#setDeleted(Instant)} and saves the object.
 * @param <E>               type of entity
 */
@RequiredArgsConstructor
public class SoftDeleterBySaver<E extends SoftDeletable> implements Deleter<E> {

    /**
     * Saver to save object with time of deletion
     */
    @NonNull
    private final Saver<E, ?> saver;

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(E object) {
        // The deletion time is set on the caller's object before saving, so the object stays
        // marked as deleted even if the save then fails.
        object.setDeleted(Instant.now());
        this.saver.save(object);
    }
}
