/*
 * Keeps entities in one HashMap keyed by their ID. Every read, save and delete goes through that
 * map, and delete(E) just forwards the object's ID to deleteById.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Collection in memory usable as repository and deleter. This repository is in-memory representation of a Map, not a persistence storage.
 */
@NoArgsConstructor
@Slf4j
public class InMemoryRepository<E extends Identified<ID>, ID> implements AllProvidingRepository<E,ID>, ByIdDeleter<ID> {

    @NonNull
    private final Map<ID, E> memory = new HashMap<>();

    @Override
    public E getById(@NonNull ID id) {
        E e = memory.get(id);
        if (e == null) {
            // A missing ID raises Spring's EmptyResultDataAccessException with expected size 1
            // rather than returning null.
            throw new EmptyResultDataAccessException(String.format("Memory does not contain item with id %s", id), 1);
        } else {
            log.debug("Object {} with id {} found in memory", e, e.getId());
            return e;
        }
    }

    @Override
    public List<E> getAllByIds(List<ID> ids) {
        // IDs are looked up in order, so results follow the input order, duplicates repeat, and
        // the first missing ID throws.
        return ids.stream()
                .map(this::getById)
                .toList();
    }

    @Override
    public void save(E e) {
        // An entity without an ID gets the next number from Sequence if it supports setting one;
        // otherwise it is stored under a null key.
        if (e.getId() == null && e instanceof IdSettable idSettable) {
            idSettable.setId(Sequence.getNextNumber());
        }
        // Saving an ID that is already present replaces the earlier entity.
        memory.put(e.getId(), e);
        log.debug("Object {} with id {} saved to memory ({})", e, e.getId(), StringUtil.objectToString(e));
    }

    @Override
    public void deleteById(ID id) {
        // Removing an absent ID is not an error; it is only logged.
        E e = memory.remove(id);
        if (e == null) {
            log.debug("Memory does not contain object with id {}, nothing to delete", id);
        } else {
            log.debug("Object {} with id {} deleted from memory", e, id);
        }
    }

    @Override
    public List<E> getAll() {
        // Returns a copy, so callers can change the list without touching the map; the order
        // follows HashMap iteration.
        return new ArrayList<>(memory.values());
    }

    @Override
    public void delete(E object) {
        deleteById(object.getId());
    }

}
