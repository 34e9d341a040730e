/*
 * Derives the deleted flag from a deletion timestamp: present means deleted, empty means not.
 */
package cz.sollania.portaro.commons.object;

import java.time.Instant;
import java.util.Optional;

public interface DeletionDateAware extends DeletionAware {
    
    Optional<Instant> getDeleteDate();

    @Override
    default boolean isDeleted() {
        return getDeleteDate().isPresent();
    }
}
