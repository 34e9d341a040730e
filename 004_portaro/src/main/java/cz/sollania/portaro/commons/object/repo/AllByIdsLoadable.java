/*
 * Contract for loading the items that match a list of ids.
 */
package cz.sollania.portaro.commons.object.repo;

import java.util.List;

import lombok.NonNull;

public interface AllByIdsLoadable<E, ID> {
    List<E> getAllByIds(@NonNull List<ID> ids);
}
