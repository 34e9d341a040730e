/*
 * Adapts a list exporter to single items by wrapping each item in a one-element list and taking
 * the item type from the list exporter's element type.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports one item by an exporter of item lists, as a list of that single item.
 */
@RequiredArgsConstructor
public class SingleItemExporterByMultipleItemsExporter<E> implements Exporter<E> {

    @NonNull private final Exporter<List<E>> multipleItemsExporter;

    @Override
    public void export(@NonNull E item, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // List.of builds an immutable list and throws on a null item.
        multipleItemsExporter.export(List.of(item), currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        TypeDescriptor listType = multipleItemsExporter.getType();
        // Falls back to Object when the list exporter gives no descriptor or a descriptor without
        // element type, e.g. a plain List descriptor with no element information.
        TypeDescriptor itemType = listType == null ? null : listType.getElementTypeDescriptor();
        return itemType == null ? TypeDescriptor.valueOf(Object.class) : itemType;
    }
}
