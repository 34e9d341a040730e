package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a term by the first registered converter whose term matcher matches the term.
 */
public class MatchingCompositeTermConverter<FIELD, T> implements Converter<Term<FIELD>, T> {

    public interface TermMatcher<FIELD> {
        boolean matches(@NonNull Term<FIELD> term);
    }

    private record Entry<FIELD, T>(TermMatcher<FIELD> matcher, Converter<Term<FIELD>, ? extends T> converter) {}

    private final List<Entry<FIELD, T>> entries = new ArrayList<>();

    /**
     * Registers converter of terms with the matcher class, before the already registered ones.
     */
    public MatchingCompositeTermConverter<FIELD, T> addByMatcherClass(@NonNull Class<? extends SearchMatcher> matcherClass, @NonNull Converter<Term<FIELD>, ? extends T> converter) {
        entries.addFirst(new Entry<>(term -> matcherClass.isInstance(term.getMatcher()), converter));
        return this;
    }

    /**
     * Registers converter of terms with the matcher class, after the already registered ones.
     */
    public MatchingCompositeTermConverter<FIELD, T> addLastByMatcherClass(@NonNull Class<? extends SearchMatcher> matcherClass, @NonNull Converter<Term<FIELD>, ? extends T> converter) {
        entries.addLast(new Entry<>(term -> matcherClass.isInstance(term.getMatcher()), converter));
        return this;
    }

    /**
     * Registers converter of terms of the field, before the already registered ones.
     */
    public MatchingCompositeTermConverter<FIELD, T> addByField(@NonNull FIELD field, @NonNull Converter<Term<FIELD>, ? extends T> converter) {
        entries.addFirst(new Entry<>(term -> field.equals(term.getField()), converter));
        return this;
    }

    /**
     * Registers converter of terms matched by the term matcher, before the already registered ones.
     */
    public MatchingCompositeTermConverter<FIELD, T> addFirst(@NonNull TermMatcher<FIELD> termMatcher, @NonNull Converter<Term<FIELD>, ? extends T> converter) {
        entries.addFirst(new Entry<>(termMatcher, converter));
        return this;
    }

    public boolean canConvert(@NonNull Term<FIELD> term) {
        return find(term).isPresent();
    }

    @Override
    public T convert(@NonNull Term<FIELD> term) {
        return find(term)
                .orElseThrow(() -> new UnsupportedOperationException("No converter of term %s".formatted(term)))
                .converter()
                .convert(term);
    }

    private Optional<Entry<FIELD, T>> find(Term<FIELD> term) {
        return entries.stream().filter(entry -> entry.matcher().matches(term)).findFirst();
    }
}
