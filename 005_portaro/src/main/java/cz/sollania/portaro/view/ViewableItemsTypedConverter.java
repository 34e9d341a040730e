/*
 * Declares conversion of a list of one item type into display form, given authentication,
 * department, locale, export types and an additional model. The default methods fill in empty
 * export types and an empty model, and reduce single-item conversion to a one-element list.
 */
package cz.sollania.portaro.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

/**
 * Převádí položky daného typu na jejich zobrazitelnou podobu.
 */
@FunctionalInterface
public interface ViewableItemsTypedConverter<E, V> {

    @NonNull
    List<V> convert(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel);

    /**
     * Bez exportů a bez doplňujícího modelu.
     */
    @NonNull
    default List<V> convert(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        // List.of() and Map.of() are immutable, so an implementation that adds to the model on
        // this path throws UnsupportedOperationException.
        return convert(items, currentAuth, ctx, locale, List.of(), Map.of());
    }

    @NonNull
    default V convertSingle(@NonNull E item, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // Returns the first element of the result, so an implementation returning an empty list
        // makes getFirst throw NoSuchElementException; List.of(item) also rejects a null item.
        return convert(List.of(item), currentAuth, ctx, locale, exportTypes, additionalModel).getFirst();
    }

    /**
     * Bez exportů a bez doplňujícího modelu.
     */
    @NonNull
    default V convertSingle(@NonNull E item, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        return convertSingle(item, currentAuth, ctx, locale, List.of(), Map.of());
    }
}
