package cz.sollania.portaro.commons.object.repo;

/**
 * An interface representing a repository that supports standard CRUD operations along
 * with the ability to load entities by their IDs.
 *
 * @param <ITEM> The type of the entity managed by this repository.
 * @param <ID> The type of the entity's identifier.
 */
public interface ByIdsLoadableRepository<ITEM, ID> extends
		Repository<ITEM, ID>,
		AllByIdsLoadable<ITEM, ID>,
		IdAndIdsLoadable<ITEM, ID>
{

}
