package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Repository which loads data first from primary repository and if there are no data in primary repository loads second repository.
 * However, saves data only to primary repository.
 *
 * @param <ITEM>   item type
 * @param <ID>     item id type
 */
@RequiredArgsConstructor
public class PriorityDualRepository<ITEM extends Identified<ID>, ID> implements ByIdsLoadableRepository<ITEM, ID> {

    /**
     * Priority primary repository
     */
    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> primaryRepositoryDelegate;

    /**
     * Secondary repository, will be used if there are no data in primary repository
     */
    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> secondaryRepositoryDelegate;

    /**
     * {@inheritDoc}
     */
    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        // Only a missing item triggers the fallback; other exceptions from the primary repository
        // propagate.
        try {
            return this.primaryRepositoryDelegate.getById(id);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // If the secondary repository also lacks the item, its exception reaches the caller.
            return this.secondaryRepositoryDelegate.getById(id);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(ITEM object) {
        // Deletes only from the primary repository, so an item present in the secondary one can
        // still be loaded afterwards.
        this.primaryRepositoryDelegate.delete(object);
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public ITEM save(@NonNull ITEM object) {
        return this.primaryRepositoryDelegate.save(object);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        // The fallback is all or nothing: a partial result from the primary repository is returned
        // as is, and missing ids are not filled in from the secondary one.
        List<ITEM> results = this.primaryRepositoryDelegate.getAllByIds(ids);
        // An empty input list gives an empty primary result and is also passed to the secondary
        // repository.
        if (results.isEmpty()) {
            results = this.secondaryRepositoryDelegate.getAllByIds(ids);
        }
        return results;
    }
}
