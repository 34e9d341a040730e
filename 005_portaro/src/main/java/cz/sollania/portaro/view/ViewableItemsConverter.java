/*
 * Converts a mixed list for display by finding, for each item, the converter registered for its
 * class and the requested view format, then calling each converter once per run of consecutive
 * items that share it. Registrations are kept per format in insertion order. Lookup prefers an
 * exact class match and otherwise takes the first registered type the item is an instance of.
 * Registration and lookup synchronize on this instance; the conversion calls themselves do not.
 */
package cz.sollania.portaro.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Převádí položky různých typů na zobrazitelné podle převodníků registrovaných pro typ a formát zobrazení.
 * Pořadí položek se zachovává; položky bez převodníku způsobí chybu.
 */
public class ViewableItemsConverter {

    /**
     * The outer key is the view format and the inner key the item class; LinkedHashMap keeps
     * registration order, which decides the supertype fallback.
     */
    private final Map<ViewFormat, Map<Class<?>, ViewableItemsTypedConverter<?, ?>>> convertersByFormat = new LinkedHashMap<>();

    public synchronized <E> ViewableItemsConverter register(@NonNull Class<E> itemType, @NonNull ViewFormat viewFormat, @NonNull ViewableItemsTypedConverter<? super E, ?> converter) {
        // Registering the same type and format again replaces the earlier converter.
        convertersByFormat.computeIfAbsent(viewFormat, k -> new LinkedHashMap<>()).put(itemType, converter);
        return this;
    }

    /**
     * Položky daného typu se ve standardním formátu zobrazují tak, jak jsou.
     */
    public <E> ViewableItemsConverter registerStandardNoop(@NonNull Class<E> itemType) {
        // The cast fixes the lambda's types so each item is returned unchanged as its own view.
        return register(itemType, ViewFormat.STANDARD, (ViewableItemsTypedConverter<E, E>) (items, currentAuth, ctx, locale, exportTypes, additionalModel) -> items);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<?> convert(@NonNull List<?> items, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull ViewFormat viewFormat, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        List<Object> result = new ArrayList<>(items.size());
        // Example: items A1, A2, B1, A3, where A and B map to different converters, give three
        // calls, [A1, A2], [B1] and [A3]. Their results are appended in that order, so output
        // follows input order when each converter returns one result per item in order.
        int runStart = 0;
        while (runStart < items.size()) {
            ViewableItemsTypedConverter converter = getConverter(items.get(runStart), viewFormat);
            int runEnd = runStart + 1;
            // Converters are compared by identity, so two item types registered with the same
            // converter instance form one run.
            while (runEnd < items.size() && getConverter(items.get(runEnd), viewFormat) == converter) {
                runEnd++;
            }
            // subList is a view of the caller's list, handed to the converter without copying.
            result.addAll(converter.convert(items.subList(runStart, runEnd), currentAuth, ctx, locale, exportTypes, additionalModel));
            runStart = runEnd;
        }
        return result;
    }

    private synchronized ViewableItemsTypedConverter<?, ?> getConverter(@NonNull Object item, @NonNull ViewFormat viewFormat) {
        Map<Class<?>, ViewableItemsTypedConverter<?, ?>> converters = convertersByFormat.getOrDefault(viewFormat, Map.of());
        ViewableItemsTypedConverter<?, ?> exact = converters.get(item.getClass());
        if (exact != null) {
            return exact;
        }
        // With several matching supertypes, the earliest registered wins. No match throws with the
        // class and format names, and an unregistered format behaves as an empty map.
        return converters.entrySet().stream()
                .filter(entry -> entry.getKey().isInstance(item))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No viewable items converter for %s in view format %s".formatted(item.getClass().getName(), viewFormat)));
    }
}
