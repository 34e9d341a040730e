package cz.sollania.portaro.exemplar.volume;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;

import java.util.List;
import java.util.UUID;

/**
 * Loads volumes (table volume).
 */
public interface VolumeLoader extends IdAndIdsLoadable<Volume, Integer> {

    /**
     * Volumes of the record which are not deleted, newest year first.
     */
    List<Volume> getByDocumentId(UUID recordId);

}
