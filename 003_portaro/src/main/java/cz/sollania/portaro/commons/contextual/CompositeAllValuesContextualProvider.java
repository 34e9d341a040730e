/*
 * Merges the lists that several providers return for one context into a single unmodifiable list
 * without duplicates.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class CompositeAllValuesContextualProvider<CTX, E> implements ContextualProvider<CTX, @NonNull List<E>> {

    @NonNull private final List<ContextualProvider<CTX, ? extends List<? extends E>>> providers = new ArrayList<>();

    public CompositeAllValuesContextualProvider<CTX, E> add(@NonNull ContextualProvider<CTX, ? extends List<? extends E>> provider) {
        this.providers.add(provider);
        return this;
    }

    @Override
    @NonNull
    public List<E> getOn(CTX department) throws ItemNotFoundException {
        // Order follows provider order, then element order, and distinct keeps the first
        // occurrence by equals: [a, b] and [b, c] give [a, b, c]. toUnmodifiableList throws on a
        // null element.
        return this.providers.stream()
                .map(provider -> provider.getOn(department))
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toUnmodifiableList());
    }

}
