/*
 * Returns every entity of the repository, sorted by the order value of the entities that implement
 * Ordered.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Ordered;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.jpa.repository.support.SimpleJpaRepository;

/**
 * Vsechny entity tabulky pres JPA repozitar; entity s poradim (Ordered) v tomto poradi.
 */
@RequiredArgsConstructor
public class JpaAllValuesProvider<E> implements AllValuesProvider<E> {

    @NonNull private final SimpleJpaRepository<E, ?> repository;

    @Override
    public List<E> getAll() {
        // The entities are copied into a new list, so the sort never touches the list the
        // repository returned. An entity that is not Ordered, or whose order is null, gets a null
        // key and goes last. The sort is stable, so ties keep the findAll order.
        List<E> all = new ArrayList<>(repository.findAll());
        all.sort(Comparator.comparing(e -> e instanceof Ordered ordered ? ordered.getOrder() : null, Comparator.nullsLast(Comparator.naturalOrder())));
        return all;
    }
}
