/*
 * Adapts a plain list converter to the view conversion contract by passing only the items to the
 * delegate and ignoring authentication, department, locale, export types and the additional model.
 */
package cz.sollania.portaro.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Převod, který nezávisí na přihlášení, oddělení, jazyku ani exportech.
 */
@RequiredArgsConstructor
public class SimpleViewableItemsTypedConverter<E, V> implements ViewableItemsTypedConverter<E, V> {

    @NonNull private final Converter<? super List<E>, List<V>> delegate;

    @Override
    public @NonNull List<V> convert(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale, @NonNull List<String> exportTypes, @NonNull Map<String, Object> additionalModel) {
        // The result is the delegate's list, so its length and order are whatever the delegate
        // produces.
        return delegate.convert(items);
    }
}
