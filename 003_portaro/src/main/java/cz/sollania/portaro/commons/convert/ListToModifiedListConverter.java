/*
 * Converts a list element by element with a single-item converter, handing the loop to
 * ListUtil.convert. Three flags control how null source elements and null converted elements are
 * treated, and all three start false. The fluent setters mutate and return this same instance, so
 * a converter shared between callers carries its configuration to all of them.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ListToModifiedListConverter<S, T> implements Converter<List<? extends S>, List<T>> {

    @lombok.NonNull
    private final Converter<S, T> singleItemConverter;

    /**
     * These flags are only passed on to ListUtil.convert. What each one permits is decided there.
     */
    private boolean allowNullTargetValues = false;
    private boolean allowNullSourceValues = false;
    private boolean preserveTargetNullValues = false;

    public ListToModifiedListConverter<S, T> allowNullSourceValues() {
        return allowNullSourceValues(true);
    }

    public ListToModifiedListConverter<S, T> allowNullSourceValues(boolean allowNullSourceValues) {
        this.allowNullSourceValues = allowNullSourceValues;
        return this;
    }

    public ListToModifiedListConverter<S, T> allowNullTargetValues() {
        return allowNullTargetValues(true);
    }

    public ListToModifiedListConverter<S, T> allowNullTargetValues(boolean allowNullTargetValues) {
        this.allowNullTargetValues = allowNullTargetValues;
        return this;
    }

    /**
     * Unlike the other two flags, this one has no argument-free shortcut, so callers must pass
     * true explicitly.
     */
    public ListToModifiedListConverter<S, T> preserveNullValues(boolean preserveNullValues) {
        this.preserveTargetNullValues = preserveNullValues;
        return this;
    }

    @Override
    public List<T> convert(@lombok.NonNull List<? extends S> source) {
        // The source parameter accepts a list of any subtype of S. Note the argument order: the
        // source flag, then the preserve flag, then the target flag, which differs from the order
        // the fields are declared in.
        return ListUtil.convert(source, singleItemConverter, allowNullSourceValues, preserveTargetNullValues, allowNullTargetValues);
    }

    @Override
    public String toString() {
        return "ListToModifiedListConverter{" + singleItemConverter + "}";
    }

}
