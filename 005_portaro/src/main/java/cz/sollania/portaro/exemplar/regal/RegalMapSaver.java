package cz.sollania.portaro.exemplar.regal;

import lombok.NonNull;

public interface RegalMapSaver {

    /**
     * Inserts a new map.
     */
    void save(@NonNull RegalMap regalMap);

    /**
     * Updates the information text of an existing map (the image stays).
     */
    void update(@NonNull RegalMap regalMap);

    void deleteById(@NonNull String id);
}
