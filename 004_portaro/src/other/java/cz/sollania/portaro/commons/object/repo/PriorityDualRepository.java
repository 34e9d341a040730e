/*
 * Reads from a primary repository and falls back to a secondary one only when the primary has
 * nothing. Saves and deletes go to the primary alone.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Preferuje primarni repozitar. Jen, pokud tento nenajde, vraci data ze sekundarniho repozitare (a to i v pripade seznamu).
 * Ukladam, mazu jen do primarniho.
 */
@RequiredArgsConstructor
public class PriorityDualRepository<ITEM extends Identified<ID>, ID> implements ByIdsLoadableRepository<ITEM, ID> {

    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> primaryRepositoryDelegate;

    @NonNull
    private final ByIdsLoadableRepository<ITEM, ID> secondaryRepositoryDelegate;

    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        try {
            return primaryRepositoryDelegate.getById(id);
        } catch (EmptyResultDataAccessException | ItemNotFoundException e) {
            // A not-found failure in the secondary is not caught, so it reaches the caller.
            return secondaryRepositoryDelegate.getById(id);
        }
    }

    @Override
    public void delete(ITEM object) {
        primaryRepositoryDelegate.delete(object);
    }

    @Override
    public void save(ITEM object) {
        primaryRepositoryDelegate.save(object);
    }

    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        List<ITEM> results = primaryRepositoryDelegate.getAllByIds(ids);
        // The fallback applies only to a fully empty result. For ids [1, 2] where the primary
        // finds just 1, the list with item 1 is returned and the secondary is never asked for 2.
        if (results.isEmpty()) {
            results = secondaryRepositoryDelegate.getAllByIds(ids);
        }
        return results;
    }

}
