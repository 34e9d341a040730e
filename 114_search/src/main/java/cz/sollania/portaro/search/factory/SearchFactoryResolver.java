package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import static java.lang.String.format;

@NoArgsConstructor
public class SearchFactoryResolver {

    /** Order of factories matching by a type or kind. */
    public static final int STANDARD_ORDER = 1000;

    /** Order of a factory matching anything, asked only when no other factory matches. */
    public static final int LAST_ORDER = Integer.MAX_VALUE;

    private record OrderedFactory(@NonNull SearchFactory<?> factory, int order) {}

    /**
     * Lower order is asked first; factories of the same order are asked in registration order.
     */
    @NonNull
    private final List<OrderedFactory> factories = new ArrayList<>();

    public SearchFactoryResolver with(SearchFactory<?> factory, int order) {
        factories.add(new OrderedFactory(factory, order));
        return this;
    }

    public SearchFactoryResolver withStandardOrder(SearchFactory<?> factory) {
        return with(factory, STANDARD_ORDER);
    }

    public SearchFactoryResolver withLast(SearchFactory<?> factory) {
        return with(factory, LAST_ORDER);
    }

    /**
     * Returns the first factory (by order) that supports the parameters. It throws
     * UnsupportedOperationException when none does, including when no factory is registered.
     */
    @SuppressWarnings("unchecked")
    public <PAGING extends Paging> SearchFactory<PAGING> resolve(MapBackedParams params) {
        return (SearchFactory<PAGING>) factories.stream()
                .sorted(Comparator.comparingInt(OrderedFactory::order))
                .map(OrderedFactory::factory)
                .filter(f -> f.supports(params))
                .findFirst()
                .orElseThrow(() -> new UnsupportedOperationException(format("This search (%s) is not supported", params)));
    }


}
