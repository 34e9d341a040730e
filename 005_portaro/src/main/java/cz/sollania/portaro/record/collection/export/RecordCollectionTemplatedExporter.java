/*
 * Renders a collection to text with a template. exportToString loads the collection's records for
 * the department and builds a model holding the collection, the records converted to view items, a
 * map from record id to detail URL, and a title. The template engine then builds the string from
 * that model. export reuses that string, encodes it as UTF-8 and streams it under the configured
 * filename.
 */
package cz.sollania.portaro.record.collection.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.ToStringExporter;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.Converter;

/**
 * Exports the records of a collection by a template. The model holds the collection, its viewable
 * records and the detail URLs of the records by id. It gives the export as a string too, as the print
 * of a collection (record-collection-records-print:) takes it.
 */
@RequiredArgsConstructor
public class RecordCollectionTemplatedExporter<V> implements ToStringExporter<RecordCollection> {

    /**
     * Name given to the streamed file; the rendered content does not depend on it.
     */
    @NonNull private final String filename;
    @NonNull private final TemplateDescriptor template;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, ByIdLoadable<List<Record>, UUID>> recordsByCollectionIdLoaderProvider;
    @NonNull private final ContextualProvider<Department, Converter<UUID, @NonNull String>> recordIdToRecordDetailUrlConverterProvider;
    @NonNull private final ViewableItemsTypedConverter<Record, V> recordsToViewableRecordsConverter;

    @Override
    public String exportToString(@NonNull RecordCollection recordCollection, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        List<Record> records = recordsByCollectionIdLoaderProvider.getOn(ctx).getById(recordCollection.getId());
        Converter<UUID, String> urlConverter = recordIdToRecordDetailUrlConverterProvider.getOn(ctx);
        // LinkedHashMap keeps the URLs in record order; a record listed twice keeps a single
        // entry.
        Map<UUID, String> recordUrls = new LinkedHashMap<>();
        records.forEach(record -> recordUrls.put(record.getId(), urlConverter.convert(record.getId())));
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("recordCollection", recordCollection);
        // The template looks values up by these model keys, so a renamed key has to be renamed in
        // the template too.
        model.put("records", recordsToViewableRecordsConverter.convert(records, currentAuth, ctx, locale));
        model.put("recordUrls", recordUrls);
        // The title is the localized text for the message code when the translator has one for
        // this department and locale. Only when localization yields nothing does it fall back to
        // the collection's own name.
        model.put("title", Texts.ofMessageCoded("recordCollections.RecordCollection").tryLocalize(translator, ctx, locale).orElse(recordCollection.getName()));
        return templateEngine.build(template, currentAuth, ctx, model, locale);
    }

    @Override
    public void export(@NonNull RecordCollection recordCollection, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        // The bytes are UTF-8 whatever the locale is.
        FileStreamConsumer.streamBytes(streamConsumer, filename, exportToString(recordCollection, currentAuth, ctx, locale).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(RecordCollection.class);
    }
}
