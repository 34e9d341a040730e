/*
 * Keeps items in an in-process map keyed by the id that itemIdGetter extracts from each item.
 * Saving replaces any item already held under the same id. An IdSettable item with no id first
 * gets one from Sequence. Lookups, batch lookups, deletes and getAll all read that one map.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.collection.ArrayListHashMap;
import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Sequence;
import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class InMemoryRepository <E, ID> implements AllProvidingRepository<E, ID>,
                                                   ByIdOptLoadableRepository<E, ID>,
                                                   ByIdDeleter<ID>
{
    /**
     * Items are keyed only by itemIdGetter's result, so the getter must return the same id at save
     * time and at lookup or delete time.
     */
    private final @NonNull ArrayListHashMap<ID, E> memory = ArrayListHashMap.of();

    private final @NonNull Function<E, ID> itemIdGetter;

    /**
     * The items here are whole lists keyed by System.identityHashCode, so a lookup needs the
     * identity hash of the very list instance that was saved.
     */
    public static <E extends Identified<UUID>> InMemoryRepository<List<E>, Integer> ofList()
    {
        return new InMemoryRepository<>(System::identityHashCode);
    }

    public static <E extends Identified<ID>, ID> InMemoryRepository<E, ID> ofIdentified()
    {
        return new InMemoryRepository<>(Identified::getId);
    }

    public static <E, ID> InMemoryRepository<E, ID> of(final @NonNull Function<E, ID> itemIdGetter)
    {
        return new InMemoryRepository<>(itemIdGetter);
    }

    @Override
    public E getById(final @NonNull ID id)
        throws ItemNotFoundException
    {
        // The type in the exception is "<unknown>" because this repository holds no type
        // information.
        return findById(id).orElseThrow(() -> new ItemNotFoundException("<unknown>", id));
    }

    @Override
    public Optional<E> findById(final @NonNull ID id) throws MoreThanOneItemFoundException
    {
        final E e = memory.get(id);

        if (e == null)
            return Optional.empty();

        if (log.isDebugEnabled())
            log.debug("Object {} with id {} found in memory", e, itemIdGetter.apply(e));

        return Optional.of(e);
    }

    @Override
    public List<E> getAllByIds(final @NonNull List<ID> ids)
    {
        return ListUtil.convert(ids, this::getById, false, false, false);
    }

    @Override
    public @NonNull E save(final @NonNull E e)
    {
        ID id = itemIdGetter.apply(e);

        if (id == null && e instanceof IdSettable)
        {
            ((IdSettable) e).setId(Sequence.getNextNumber());

            // The id is read again after setId so that the map key matches the newly assigned
            // value.
            id = itemIdGetter.apply(e);
        }

        memory.put(id, e);

        log.debug("Object {} with id {} saved to memory ({})", e, id, e);

        return e;
    }

    @Override
    public void deleteById(final @NonNull ID id)
    {
        final E e = memory.remove(id);

        if (e == null)
            log.debug("Memory does not contain object with id {}, nothing to delete", id);
        else
            log.debug("Object {} with id {} deleted from memory", e, id);
    }

    @Override
    public List<E> getAll()
    {
        return memory.getAll();
    }

    @Override
    public void delete(final E object)
    {
        // Deletes by the object's current id; if that id changed after saving, the stored entry
        // stays.
        deleteById(itemIdGetter.apply(object));
    }
}
