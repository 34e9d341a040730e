package cz.sollania.portaro.filter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Filtr, který se načte až při použití (a při každém použití znovu z loaderu, takže se projeví
 * jeho změna).
 */
@RequiredArgsConstructor
public class LazyFilter<E> implements Filter<E> {

    @NonNull private final Integer id;
    @NonNull private final FilterLoader filterLoader;

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public FilterResult filter(@NonNull E subject) {
        return filterLoader.<E>getByRoot(id).filter(subject);
    }

    @Override
    public String toString() {
        return "LazyFilter{" + id + "}";
    }
}
