package cz.sollania.portaro.commons.convert;

import cz.sollania.portaro.commons.util.ListUtil;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Převádí instance typu {@link List} na nový list, jehož položky vzniknou převodem
 * položek zdroje pomocí {@link #singleItemConverter} (převod provádí
 * {@link ListUtil}).
 *
 * @see ListToModifiedListExtendingConverter
 */
@RequiredArgsConstructor
public class ListToModifiedListConverter<S, T> implements Converter<List<? extends S>, List<T>> {
    
    @NonNull
    private final Converter<S, T> singleItemConverter;
    /**
     * All three flags default to false and are passed positionally to ListUtil.convert; their
     * meaning is defined there.
     */
    private boolean allowNullSourceValues = false;
    private boolean allowNullTargetValues = false;
    private boolean preserveTargetNullValues = false;
    
    /**
     * Povoluje při převodu ve zdrojovém listu hodnoty
     * typu {@code null}.
     */
    public ListToModifiedListConverter<S, T> allowNullSourceValues() {
        return allowNullSourceValues(true);
    }
    /**
     * Nastaví možnost pro null hodnoty ve zdrojovém listu (pro tento převodník).
     * @param allowNullSourceValues null hodnoty povolit (true), nebo ne (false)
     */
    public ListToModifiedListConverter<S, T> allowNullSourceValues(boolean allowNullSourceValues) {
        this.allowNullSourceValues = allowNullSourceValues;
        return this;
    }
    
    /**
     * Povoluje při převodu null hodnoty jako hodnoty výstupu převodníku jednotlivých položek.
     */
    public ListToModifiedListConverter<S, T> allowNullTargetValues() {
        return allowNullTargetValues(true);
    }
    
    /**
     * Nastaví možnost pro null hodnoty ve výsledném listu (pro tento převodník).
     * @param allowNullTargetValues null hodnoty povolit (true), nebo ne (false)
     */
    public ListToModifiedListConverter<S, T> allowNullTargetValues(boolean allowNullTargetValues) {
        this.allowNullTargetValues = allowNullTargetValues;
        return this;
    }
    
    /**
     * Nastaví {@link #preserveTargetNullValues}.
     */
    public ListToModifiedListConverter<S, T> preserveNullValues(boolean preserveNullValues) {
        // Unlike the other flag setters, this has no no-argument form, so callers must pass the
        // value explicitly.
        preserveTargetNullValues = preserveNullValues;
        return this;
    }
    @Override
    public List<T> convert(@NonNull List<? extends S> source) {
        // Argument order is source flag, preserve flag, target flag, which differs from the field
        // order; keep it when editing.
        return ListUtil.convert(source, singleItemConverter, allowNullSourceValues,
            preserveTargetNullValues, allowNullTargetValues);
    }
    
}
