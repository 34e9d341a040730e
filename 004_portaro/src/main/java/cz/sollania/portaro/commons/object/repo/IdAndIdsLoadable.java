/*
 * Combines loading one entity by ID with loading many by a list of IDs.
 */
package cz.sollania.portaro.commons.object.repo;

public interface IdAndIdsLoadable<E,ID> extends ByIdLoadable<E, ID>, AllByIdsLoadable<E, ID> {
}
