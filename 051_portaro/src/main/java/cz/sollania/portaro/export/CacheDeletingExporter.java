package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exporter of a subject whose items go through an items exporter; after the items are exported
 * (also when the export fails), each of them is deleted from the cache.
 *
 * @param <S> type of the exported subject
 * @param <E> type of the exported items
 */
@RequiredArgsConstructor
public class CacheDeletingExporter<S, E> implements Exporter<S> {

    @NonNull private final Function<Exporter<List<E>>, Exporter<S>> exporterByItemsExporter;
    @NonNull private final Exporter<List<E>> itemsExporter;
    @NonNull private final CacheDeleter<E> cacheDeleter;

    @Override
    public void export(@NonNull S subject, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        Exporter<List<E>> deletingItemsExporter = new Exporter<>() {
            @Override
            public void export(@NonNull List<E> items, @NonNull UserAuthentication auth, Department department, Locale loc, FileStreamConsumer consumer) {
                try {
                    itemsExporter.export(items, auth, department, loc, consumer);
                } finally {
                    items.forEach(cacheDeleter::deleteFromCache);
                }
            }

            @Override
            public TypeDescriptor getType() {
                return itemsExporter.getType();
            }
        };
        exporterByItemsExporter.apply(deletingItemsExporter).export(subject, currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        return exporterByItemsExporter.apply(itemsExporter).getType();
    }
}
