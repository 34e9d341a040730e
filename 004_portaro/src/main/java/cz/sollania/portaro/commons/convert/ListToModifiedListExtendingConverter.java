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
 * <br>
 * Na rozdíl od převodníku {@link ListToModifiedListConverter} přijímá
 * {@code List<S>} a vrací {@code List<? extends T>}.
 *
 * @see ListToModifiedListConverter
 */
@RequiredArgsConstructor
public class ListToModifiedListExtendingConverter<S, T> implements Converter<List<S>, List<? extends T>> {
    
    @NonNull
    private final Converter<S, T> singleItemConverter;
    /**
     * Same defaults and ListUtil semantics as ListToModifiedListConverter; only the generic
     * signature differs.
     */
    private boolean allowNullSourceValues = false;
    private boolean allowNullTargetValues = false;
    private boolean preserveTargetNullValues = false;
    
    /**
     * Povoluje při převodu ve zdrojovém listu hodnoty
     * typu {@code null}.
     */
    public ListToModifiedListExtendingConverter<S, T> allowNullSourceValues() {
        return allowNullSourceValues(true);
    }
    /**
     * Nastaví možnost pro null hodnoty ve zdrojovém listu (pro tento převodník).
     * @param allowNullSourceValues null hodnoty povolit (true), nebo ne (false)
     */
    public ListToModifiedListExtendingConverter<S, T> allowNullSourceValues(boolean allowNullSourceValues) {
        this.allowNullSourceValues = allowNullSourceValues;
        return this;
    }
    
    /**
     * Povoluje při převodu null hodnoty jako hodnoty výstupu převodníku jednotlivých položek.
     */
    public ListToModifiedListExtendingConverter<S, T> allowNullTargetValues() {
        return allowNullTargetValues(true);
    }
    
    /**
     * Nastaví možnost pro null hodnoty ve výsledném listu (pro tento převodník).
     * @param allowNullTargetValues null hodnoty povolit (true), nebo ne (false)
     */
    public ListToModifiedListExtendingConverter<S, T> allowNullTargetValues(boolean allowNullTargetValues) {
        this.allowNullTargetValues = allowNullTargetValues;
        return this;
    }
    
    /**
     * Nastaví {@link #preserveTargetNullValues}.
     */
    public ListToModifiedListExtendingConverter<S, T> preserveNullValues(boolean preserveNullValues) {
        preserveTargetNullValues = preserveNullValues;
        return this;
    }
    
    @Override
    public List<? extends T> convert(@NonNull List<S> source) {
        // Same positional order as in ListToModifiedListConverter: allow source nulls, preserve
        // target nulls, allow target nulls.
        return ListUtil.convert(source, singleItemConverter, allowNullSourceValues,
            preserveTargetNullValues, allowNullTargetValues);
    }
    
}
