/*
 * Merges list results from the resolvers registered with add, in their registration order. A
 * resolver that yields nothing is skipped.
 */
package cz.sollania.portaro.commons.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeListWebResolver<ITEM> implements WebResolver<List<ITEM>> {
    @NonNull
    private final List<WebResolver<List<ITEM>>> resolvers = new ArrayList<>();

    public static <ITEM> CompositeListWebResolver<ITEM> ofEmpty() {
        return new CompositeListWebResolver<>();
    }

    /**
     * Returns this, so that registrations can be chained after ofEmpty().
     */
    public CompositeListWebResolver<ITEM> add(@NonNull WebResolver<List<ITEM>> resolver) {
        resolvers.add(resolver);
        return this;
    }

    @Override
    public List<ITEM> resolve(@NonNull HttpServletRequest request) throws RuntimeException {
        // this method is optimization for default method WebResolver.resolve
        return resolvers.stream()
            .map(resolver -> resolver.tryResolve(request))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .flatMap(Collection::stream)
            .toList(); // unmodifiable
    }

    /**
     * Always present, even with no resolvers or no matches, in which case it holds an empty list.
     */
    @Override
    public Optional<List<ITEM>> tryResolve(@NonNull HttpServletRequest request) {
        return Optional.of(resolve(request));
    }
}
