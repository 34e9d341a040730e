package cz.sollania.portaro.batch;

import java.util.List;

import lombok.NonNull;

/**
 * Saves the items of one chunk.
 */
public interface ChunkSaver<E> {

    void save(@NonNull List<E> items);
}
