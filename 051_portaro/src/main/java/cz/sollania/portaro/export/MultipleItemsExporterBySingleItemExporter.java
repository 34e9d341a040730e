/*
 * File export renders the whole list into one string through exportToString and streams it under
 * the fixed filename, so both paths produce the same text.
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
 * Exports a list of items into one file: each item by the single item exporter (as a string),
 * joined by the delimiter.
 */
@RequiredArgsConstructor
public class MultipleItemsExporterBySingleItemExporter<E> implements ToStringExporter<List<E>> {

    @NonNull private final String filename;
    @NonNull private final ToStringExporter<E> singleItemExporter;
    @NonNull private final String delimiter;

    @Override
    public void export(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        FileStreamConsumer.streamString(streamConsumer, filename, exportToString(items, currentAuth, ctx, locale));
    }

    @Override
    public String exportToString(@NonNull List<E> items, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        StringBuilder sb = new StringBuilder();
        for (E item : items) {
            // An empty builder means no item text was written yet, so the delimiter goes only
            // between items, e.g. items rendering "a" and "b" with "," give "a,b". An item that
            // renders as empty text leaves the builder empty, so the next item gets no delimiter
            // before it, and an empty list gives "".
            if (!sb.isEmpty()) {
                sb.append(delimiter);
            }
            sb.append(singleItemExporter.exportToString(item, currentAuth, ctx, locale));
        }
        return sb.toString();
    }

    @Override
    public TypeDescriptor getType() {
        // The element type comes from the single item exporter rather than a class field.
        return TypeDescriptor.collection(List.class, singleItemExporter.getType());
    }
}
