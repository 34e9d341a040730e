package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adaptér, který umožňuje interpretovat cokoliv umějící vracet všechny položky jako systém umějící vrátit položku podle ID.
 * Při hledání iteruje všechny položky a porovnává jejich ID, takže není vhodné to nadměrně používat.
 * Lepší varianta je realizovat rozhraní ByIdLoadable/ByIdOptLoadable metodou, která data načítá ideálně v DB.
 */
@RequiredArgsConstructor
public class AllValuesIteratingByIdOptLoadable<E, ID> implements ByIdOptLoadable<E, ID> {

    @NonNull
    private final AllValuesProvider<E> allValuesProvider;
    @NonNull
    private final Function<E, ID> itemIdGetter;

    /**
     * Linear scan over all items on each call; the first item with an equal id wins if ids repeat.
     */
    @Override
    public Optional<E> findById(@NonNull final ID id) {
        return allValuesProvider.getAll().stream()
                .filter(e -> ObjectUtil.nullSafeEquals(itemIdGetter.apply(e), id))
                .findFirst();
    }
}
