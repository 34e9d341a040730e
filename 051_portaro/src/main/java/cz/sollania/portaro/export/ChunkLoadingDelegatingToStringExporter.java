/*
 * Adds string export to the chunk-loading exporter: the subject's items are loaded in full through
 * the chunk loader and rendered by the string-capable items exporter, while file export stays with
 * the superclass.
 */
package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;

/**
 * {@link ChunkLoadingDelegatingExporter} which can also give the export as a string (e.g. html to
 * print).
 */
public class ChunkLoadingDelegatingToStringExporter<SUBJECT, ITEM> extends ChunkLoadingDelegatingExporter<SUBJECT, ITEM> implements ToStringExporter<SUBJECT> {

    /**
     * Kept here with the narrower ToStringExporter type because the superclass holds its fields
     * privately as a plain Exporter; both fields refer to the same objects given to super.
     */
    @NonNull private final ToStringExporter<List<ITEM>> itemsExporter;
    @NonNull private final FilteringChunkLoader<SUBJECT, ITEM> chunkLoader;

    public ChunkLoadingDelegatingToStringExporter(@NonNull ToStringExporter<List<ITEM>> itemsExporter, @NonNull Class<SUBJECT> subjectType, @NonNull FilteringChunkLoader<SUBJECT, ITEM> chunkLoader) {
        super(itemsExporter, subjectType, chunkLoader);
        this.itemsExporter = itemsExporter;
        this.chunkLoader = chunkLoader;
    }

    @Override
    public String exportToString(@NonNull SUBJECT subject, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale) {
        return itemsExporter.exportToString(chunkLoader.loadAll(subject), currentAuth, ctx, locale);
    }
}
