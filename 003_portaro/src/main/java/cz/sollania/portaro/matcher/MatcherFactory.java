package cz.sollania.portaro.matcher;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Creates matchers from matcher table rows by their type (registered factory per
 * {@link MatcherType}); a negated row gives the negation of the matcher.
 */
public class MatcherFactory {

    private final Map<String, Function<MatcherEntity, ? extends Matcher<?>>> factories = new HashMap<>();

    public void register(@NonNull MatcherType<?> type, @NonNull Function<MatcherEntity, ? extends Matcher<?>> factory) {
        factories.put(type.getName(), factory);
    }

    @SuppressWarnings("unchecked")
    public <E> Matcher<E> create(@NonNull MatcherEntity entity) {
        Function<MatcherEntity, ? extends Matcher<?>> factory = factories.get(entity.getMatcherTypeId());
        if (factory == null) {
            throw new IllegalStateException("Unknown matcher type %s (matcher %s)".formatted(entity.getMatcherTypeId(), entity.getId()));
        }
        Matcher<E> matcher = (Matcher<E>) factory.apply(entity);
        return entity.isNegated() ? new NegatingMatcher<>(matcher) : matcher;
    }
}
