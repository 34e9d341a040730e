package cz.sollania.portaro.web;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;

import org.springframework.http.converter.HttpMessageConverter;

/**
 * Edits the list of Spring MVC http message converters by converter type (instances of the type or
 * its subtypes).
 */
public class MessageConverterListModifier {

    public static void removeConvertersOfType(@NonNull List<HttpMessageConverter<?>> converters, @NonNull Class<? extends HttpMessageConverter> type) {
        converters.removeIf(type::isInstance);
    }

    /**
     * Inserts the converter right after the first converter of the type; at the end when there is
     * none.
     */
    public static void addAfterConverterOfType(@NonNull List<HttpMessageConverter<?>> converters, @NonNull Class<? extends HttpMessageConverter> type, @NonNull HttpMessageConverter<?> converter) {
        for (int i = 0; i < converters.size(); i++) {
            if (type.isInstance(converters.get(i))) {
                converters.add(i + 1, converter);
                return;
            }
        }
        converters.add(converter);
    }

    /**
     * Puts the converter in place of each converter of the type.
     */
    public static void replaceConvertersOfType(@NonNull List<HttpMessageConverter<?>> converters, @NonNull Class<? extends HttpMessageConverter> type, @NonNull HttpMessageConverter<?> converter) {
        converters.replaceAll(existing -> type.isInstance(existing) ? converter : existing);
    }

    public static <C extends HttpMessageConverter<?>> void modifyConvertersOfType(@NonNull List<HttpMessageConverter<?>> converters, @NonNull Class<C> type, @NonNull Consumer<C> modifier) {
        converters.stream()
                .filter(type::isInstance)
                .map(type::cast)
                .forEach(modifier);
    }
}
