package cz.sollania.portaro.filter;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Filtr složený z filtrů: rozhodne první z nich (v pořadí), který vrátí povolení nebo zamítnutí;
 * pokud nerozhodne žádný, nechá rozhodnutí dalšímu filtru.
 */
public class FirstExactFilter<E> extends IdentifiedFilter<E> {

    @NonNull @Getter private final List<? extends Filter<E>> filters;

    public FirstExactFilter(@NonNull Integer id, @NonNull List<? extends Filter<E>> filters) {
        super(id);
        this.filters = filters;
    }

    @Override
    public FilterResult filter(@NonNull E subject) {
        for (Filter<E> filter : filters) {
            FilterResult result = filter.filter(subject);
            if (result.decision() != FilterResult.Decision.NEXT) {
                return result;
            }
        }
        return FilterResult.next();
    }

    @Override
    public String toString() {
        return "FirstExactFilter{" + getId() + ": " + filters + "}";
    }
}
