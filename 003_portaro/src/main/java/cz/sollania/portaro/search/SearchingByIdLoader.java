package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.commons.property.Property;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Loads the one item that a search finds by an id (the id is turned into search params). More
 * than one found item throws MoreThanOneItemFoundException.
 *
 * @param <PAGING> paging type of the search the items come from
 */
@RequiredArgsConstructor
public class SearchingByIdLoader<ITEM, ID, PAGING extends Paging> implements ByIdAndByIdOptLoadable<ITEM, ID> {

    @NonNull private final Class<ITEM> itemClass;
    @NonNull private final Function<ID, Consumer<MapBackedParams>> idToParamsFunction;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, ITEM> searchLoader;

    /**
     * The id is the value of the search property itself.
     */
    public static <ITEM, ID, PAGING extends Paging> SearchingByIdLoader<ITEM, ID, PAGING> ofScalarSearchProperty(@NonNull Class<ITEM> itemClass, @NonNull Property<ID> searchProperty, @NonNull ParameterizedSearchLoader<MapBackedParams, ITEM> searchLoader) {
        return new SearchingByIdLoader<>(itemClass, id -> StaticParamsModifier.of(searchProperty, id), searchLoader);
    }

    /**
     * The search property takes a list; the id is searched as a one-item list.
     */
    public static <ITEM, ID, PAGING extends Paging> SearchingByIdLoader<ITEM, ID, PAGING> ofListSearchProperty(@NonNull Class<ITEM> itemClass, @NonNull Property<List<ID>> searchProperty, @NonNull ParameterizedSearchLoader<MapBackedParams, ITEM> searchLoader) {
        return new SearchingByIdLoader<>(itemClass, id -> StaticParamsModifier.of(searchProperty, List.of(id)), searchLoader);
    }

    @Override
    public Optional<ITEM> findById(@NonNull ID id) {
        return searchLoader.getMaxOne(idToParamsFunction.apply(id));
    }

    @Override
    public @Nullable Class<ITEM> getItemClass() {
        return itemClass;
    }
}
