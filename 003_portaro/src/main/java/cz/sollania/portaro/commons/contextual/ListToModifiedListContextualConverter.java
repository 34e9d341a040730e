/*
 * Lifts a per-item contextual converter to whole lists. Each element is converted with the same
 * context through ListUtil.convert.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ListToModifiedListContextualConverter<S, CTX, T> implements ContextualFunction<List<? extends S>, CTX, List<T>> {

    private final @NonNull ContextualFunction<S, CTX, T> singleItemConverter;

    @Override
    public List<T> getOn(List<? extends S> input, CTX ctx) {
        // The context is captured once and passed unchanged to every element's conversion.
        return ListUtil.convert(input, source -> singleItemConverter.getOn(source, ctx), false, false, false);
    }

}
