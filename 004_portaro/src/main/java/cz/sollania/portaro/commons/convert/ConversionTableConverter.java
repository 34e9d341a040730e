package cz.sollania.portaro.commons.convert;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník pomocí konverzní tabulky. Převod spočívá v dohledání hodnoty zdroje
 * v této tabulce ({@code map.get(sourceValue)}). Tabulka pro převod se předdefinuje
 * pomocí konstruktoru (který převezme {@link #conversionTable}) nebo pomocí metody
 * {@link #put(java.lang.Object, java.lang.Object)}.
 * <br>
 * V případě neúspěchu (tedy {@code map.get(sourceValue) == null}) je defaultně
 * hozena výjimka {@link IncorrectOrUnknownValueForConversionException}, existuje
 * metoda {@link #nullIfNotInTable()}, která nastaví převodník tak, aby v tomto případě
 * vrátil jen {@code null}.
 */
public class ConversionTableConverter<S, T> implements Converter<S, T> {
    
    private final Map<S, T> conversionTable;
    private boolean throwIfNotInTable = true;
    
    /**
     * The given map is kept, not copied, so later put calls write into the caller's map.
     */
    public ConversionTableConverter(Map<S, T> conversionTable) {
        this.conversionTable = Objects.requireNonNull(conversionTable);
    }
    
    public ConversionTableConverter() {
        this(new HashMap<>());
    }
    
    /**
     * Nastaví {@link #throwIfNotInTable} na false. Současně vrací sebe (fluent)
     */
    public ConversionTableConverter<S, T> nullIfNotInTable() {
        throwIfNotInTable = false;
        return this;
    }
    
    /**
     * Vloží danou hodnotu do konverzní tabulky a vrátí sama sebe (fluent).
     */
    public ConversionTableConverter<S, T> put(S sourceValue, T targetValue) {
        conversionTable.put(sourceValue, targetValue);
        return this;
    }
    
    /**
     * Vytvoří převodník (pomocí konstruktoru {@link #ConversionTableConverter(java.util.Map)}),
     * jehož tabulka je odvozená z dané tabulky (je jakousi obrácenou tabulkou),
     * tedy z dané tabulky se za klíče berou hodnoty a za hodnoty položek zase klíče.
     * <br>
     * Problém nastane, pokud některá hodnota mapy {@code revertedConversionTable}
     * bude nastavena více než jednou.
     */
    public static <S, T> ConversionTableConverter<S, T> byRevertedTable(Map<T, S> revertedConversionTable) {
        // If two keys share one value, only one of them survives as the reversed entry, and which
        // one depends on HashMap iteration order.
        Map<S, T> resultTable = new HashMap<>(revertedConversionTable.size());
        for (Map.Entry<T, S> revertedEntry : revertedConversionTable.entrySet()) {
            resultTable.put(revertedEntry.getValue(), revertedEntry.getKey());
        }
        return new ConversionTableConverter<>(resultTable);
    }
    
    @Override
    public T convert(S source) {
        T prop = conversionTable.get(source);
        // A key mapped to null is treated exactly like a missing key, so null cannot be a
        // legitimate conversion result.
        if (prop == null) {
            if (throwIfNotInTable)
                throw new IncorrectOrUnknownValueForConversionException(source == null ? null : source.toString(), this);
            else
                return null;
        } else {
            return prop;
        }
    }
    
}
