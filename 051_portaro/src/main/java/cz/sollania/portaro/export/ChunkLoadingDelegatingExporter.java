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
 * Exports a subject (e.g. an inventory) by loading all its items through the chunk loader and
 * giving them to the items exporter.
 */
@RequiredArgsConstructor
public class ChunkLoadingDelegatingExporter<SUBJECT, ITEM> implements Exporter<SUBJECT> {

    @NonNull private final Exporter<List<ITEM>> itemsExporter;
    @NonNull private final Class<SUBJECT> subjectType;
    @NonNull private final FilteringChunkLoader<SUBJECT, ITEM> chunkLoader;

    @Override
    public void export(@NonNull SUBJECT subject, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        itemsExporter.export(chunkLoader.loadAll(subject), currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(subjectType);
    }
}
