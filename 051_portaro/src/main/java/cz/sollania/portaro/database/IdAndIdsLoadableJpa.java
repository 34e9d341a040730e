/*
 * Loads entities by id from a Spring Data JPA repository, one id at a time or as a batch. The
 * batch path fetches all ids in one repository call and indexes the found entities by their own
 * id. It then walks the requested ids in order, so the result follows the request order and skips
 * ids that have no entity.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Nahrava entity podle id pres JPA repozitar. Entity podle seznamu id vraci v poradi id; id, ke
 * kterym entita neni, se vynechaji.
 */
@RequiredArgsConstructor
public class IdAndIdsLoadableJpa<E extends Identified<ID>, ID> implements IdAndIdsLoadable<E, ID> {

    @NonNull private final SimpleJpaRepository<E, ID> repository;

    @Override
    public E getById(@NonNull ID id) throws ItemNotFoundException {
        return repository.findById(id).orElseThrow(() -> new ItemNotFoundException("entity", id));
    }

    @Override
    public List<E> getAllByIds(@NonNull List<ID> ids) {
        // An empty id list returns at once, without a repository call.
        if (ids.isEmpty()) {
            return List.of();
        }
        // If two found entities share an id, the first one is kept. Each requested id is looked up
        // on its own, so ids [3, 1, 3, 9] with no entity 9 give [e3, e1, e3].
        Map<ID, E> entitiesById = repository.findAllById(ids).stream()
                .collect(Collectors.toMap(Identified::getId, Function.identity(), (first, _) -> first));
        return ids.stream()
                .map(entitiesById::get)
                .filter(Objects::nonNull)
                .toList();
    }
}
