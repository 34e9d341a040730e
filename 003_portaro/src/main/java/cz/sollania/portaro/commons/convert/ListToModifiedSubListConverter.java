/*
 * Performs the same element-wise conversion through ListUtil.convert, with the same three
 * null-handling flags. It is typed differently: it accepts exactly List<S> and returns List<?
 * extends T>. The flags start false and are changed by fluent setters that mutate and return this
 * instance.
 */
package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ListToModifiedSubListConverter<S, T> implements Converter<List<S>, List<? extends T>> {

    @lombok.NonNull
    private final Converter<S, T> singleItemConverter;

    /**
     * These flags are only forwarded to ListUtil.convert, which decides how null elements on each
     * side are treated.
     */
    private boolean allowNullTargetValues = false;
    private boolean allowNullSourceValues = false;
    private boolean preserveTargetNullValues = false;

    public ListToModifiedSubListConverter<S, T> allowNullSourceValues() {
        return allowNullSourceValues(true);
    }

    public ListToModifiedSubListConverter<S, T> allowNullSourceValues(boolean allowNullSourceValues) {
        this.allowNullSourceValues = allowNullSourceValues;
        return this;
    }

    public ListToModifiedSubListConverter<S, T> allowNullTargetValues() {
        return allowNullTargetValues(true);
    }

    public ListToModifiedSubListConverter<S, T> allowNullTargetValues(boolean allowNullTargetValues) {
        this.allowNullTargetValues = allowNullTargetValues;
        return this;
    }

    public ListToModifiedSubListConverter<S, T> preserveNullValues(boolean preserveNullValues) {
        this.preserveTargetNullValues = preserveNullValues;
        return this;
    }

    @Override
    public List<? extends T> convert(@lombok.NonNull List<S> source) {
        // Arguments go in the order source flag, preserve flag, target flag, which differs from
        // the field declaration order.
        return ListUtil.convert(source, singleItemConverter, allowNullSourceValues, preserveTargetNullValues, allowNullTargetValues);
    }

}
