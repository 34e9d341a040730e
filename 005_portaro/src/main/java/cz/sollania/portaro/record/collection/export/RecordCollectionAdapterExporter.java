/*
 * Lets an exporter of record lists serve collections. It loads the collection's records through a
 * department-specific loader and hands the whole list to the wrapped exporter with the same user,
 * department, locale and stream.
 */
package cz.sollania.portaro.record.collection.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.Exporter;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports the records of a collection by an exporter of records.
 */
@RequiredArgsConstructor
public class RecordCollectionAdapterExporter<R extends Record> implements Exporter<RecordCollection> {

    @NonNull private final Exporter<List<R>> recordsExporter;
    @NonNull private final ContextualProvider<Department, ByIdLoadable<List<R>, UUID>> recordsByCollectionIdLoaderProvider;

    @Override
    public void export(@NonNull RecordCollection recordCollection, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // The loader is taken from the provider on each call, so it is the one for this export's
        // department.
        List<R> records = recordsByCollectionIdLoaderProvider.getOn(ctx).getById(recordCollection.getId());
        recordsExporter.export(records, currentAuth, ctx, locale, streamConsumer);
    }

    /**
     * Declares RecordCollection as the type this exporter takes, not the list type of the wrapped
     * exporter.
     */
    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(RecordCollection.class);
    }
}
