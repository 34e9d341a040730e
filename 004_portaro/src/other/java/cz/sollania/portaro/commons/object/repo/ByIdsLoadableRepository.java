/*
 * Repository that can also load the items for a list of ids.
 */
package cz.sollania.portaro.commons.object.repo;

public interface ByIdsLoadableRepository<ITEM, ID> extends Repository<ITEM, ID>, AllByIdsLoadable<ITEM, ID> {
}
