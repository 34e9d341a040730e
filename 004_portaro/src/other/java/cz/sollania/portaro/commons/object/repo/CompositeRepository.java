/*
 * Builds one repository from three separate delegates: the loader answers both single and multiple
 * id lookups, the saver handles save and the deleter handles delete. Each method only forwards its
 * argument and result, adding no checks of its own.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeRepository<E extends Identified<ID>, ID> implements ByIdsLoadableRepository<E, ID> {

    @NonNull private final IdAndIdsLoadable<E, ID> delegateLoader;
    @NonNull private final Saver<E> delegateSaver;
    @NonNull private final Deleter<E> delegateDeleter;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return delegateLoader.getById(id);
    }

    @Override
    public void delete(E object) {
        delegateDeleter.delete(object);
    }

    @Override
    public void save(E object) {
        delegateSaver.save(object);
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        return delegateLoader.getAllByIds(ids);
    }
}
