/*
 * Contract for evicting cached entries tied to one given object.
 */
package cz.sollania.portaro.commons.cache;

import lombok.NonNull;

public interface CacheDeletableByObject<E> {

    void deleteCached(@NonNull final E object);
}
