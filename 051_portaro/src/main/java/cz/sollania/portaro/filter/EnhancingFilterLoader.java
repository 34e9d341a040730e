/*
 * Wraps another filter loader. When a fixed filter is registered for the requested root id, it is
 * placed in front of the loaded one inside a FirstExactFilter. The fixed filter then decides
 * first, and the loaded filter only judges subjects that the fixed one passes on with NEXT.
 */
package cz.sollania.portaro.filter;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Před filtr načtený z delegáta předřadí filtr pevně daný pro stejné id kořene (pokud je).
 */
@RequiredArgsConstructor
public class EnhancingFilterLoader implements FilterLoader {

    @SuppressWarnings("rawtypes")
    @NonNull private final Map<Integer, ? extends Filter> enhancingFiltersByRootId;
    @NonNull private final FilterLoader delegate;

    @SuppressWarnings("unchecked")
    @Override
    public <E> Filter<E> getByRoot(@NonNull Integer rootFilterId) {
        // The delegate is asked even when a fixed filter exists, because the loaded filter remains
        // the fallback.
        Filter<E> loaded = delegate.getByRoot(rootFilterId);
        Filter<E> enhancing = (Filter<E>) enhancingFiltersByRootId.get(rootFilterId);
        if (enhancing == null) {
            return loaded;
        }
        return new FirstExactFilter<>(rootFilterId, List.of(enhancing, loaded));
    }
}
