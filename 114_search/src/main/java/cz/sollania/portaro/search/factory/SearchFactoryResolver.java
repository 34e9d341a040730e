package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.search.MapBackedParams;

import java.util.ArrayList;
import java.util.List;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import static java.lang.String.format;

@NoArgsConstructor
public class SearchFactoryResolver {

    /**
     * Registration order is the priority order, and an always-matching factory should come last.
     */
    @NonNull
    private final List<SearchFactory> factories = new ArrayList<>();

    public SearchFactoryResolver with(SearchFactory factory) {
        factories.add(factory);
        return this;
    }

    /**
     * Returns the first registered factory that supports the parameters. It throws
     * UnsupportedOperationException when none does, including when no factory is registered.
     */
    public SearchFactory resolve(MapBackedParams params) {
        return factories.stream()
                .filter(f -> f.supports(params))
                .findFirst()
                .orElseThrow(() -> new UnsupportedOperationException(format("This search (%s) is not supported", params)));
    }


}
