/*
 * Renders a list of items through a template engine into a string and, for file export, streams
 * that string as UTF-8 bytes under the fixed filename. The model given to the engine holds one
 * entry, the item list under modelItemsName, so the template must refer to the list by that name.
 * export builds its bytes from exportToString, so both paths produce the same text. getType
 * describes the accepted input as a List of itemType.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports a list of items by a template; the items are in the template model under the given
 * name.
 */
@RequiredArgsConstructor
public class TemplatedExporter<E> implements ToStringExporter<List<E>> {

    @NonNull private final String filename;
    @NonNull private final Class<E> itemType;
    @NonNull private final String modelItemsName;
    @NonNull private final TemplateDescriptor template;
    @NonNull private final TemplateEngine templateEngine;

    @Override
    public String exportToString(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        // Map.of makes an immutable map and rejects null keys and values; both are non-null here.
        Map<String, Object> model = Map.of(modelItemsName, items);
        // A null locale selects the engine overload without a locale, so null is never passed on
        // as a locale.
        return locale == null
                ? templateEngine.build(template, currentAuth, ctx, model)
                : templateEngine.build(template, currentAuth, ctx, model, locale);
    }

    @Override
    public void export(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        FileStreamConsumer.streamBytes(streamConsumer, filename, exportToString(items, currentAuth, ctx, locale).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public TypeDescriptor getType() {
        // For an itemType of Record this is the descriptor List<Record>, so type checks also see
        // the element type.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(itemType));
    }
}
