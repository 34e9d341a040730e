package cz.sollania.portaro.record.export.ris;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.document.DocumentContentTypeResolver;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.Converter;

/**
 * Podporuje {@link RichDocument}.
 */
public class RisFileDocumentExporter extends AbstractToTextualFileExporter<Record> {

    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final TemplateDescriptor template;

    @NonNull private final DocumentContentTypeResolver documentContentTypeResolver;
    @NonNull private final Translator<Department> translator;
    @NonNull private final Converter<Record, ExportingRecord> recordToViewableRecordConverter;

    /**
     * The filename goes only to the superclass; the template is fixed per instance and reused for
     * every export.
     */
    public RisFileDocumentExporter(
            String filename,
            @NonNull TemplateDescriptor template,
            @NonNull TemplateEngine templateEngine, @NonNull DocumentContentTypeResolver documentContentTypeResolver,
            @NonNull Translator<Department> translator,
            @NonNull Converter<Record, ExportingRecord> recordToViewableRecordConverter) {
        super(filename);
        this.template = template;

        this.templateEngine = templateEngine;
        this.documentContentTypeResolver = documentContentTypeResolver;
        this.translator = translator;
        this.recordToViewableRecordConverter = recordToViewableRecordConverter;
    }

    @Override
    public String exportToString(Record record, Department department, Locale locale) {
        // Map.of rejects null keys and values, so a null converter result or a null resolved
        // content type fails here with a NullPointerException rather than reaching the template;
        // requireNonNull only makes the converter case explicit.
        Map<String, Object> model = Map.of(
                "record", Objects.requireNonNull(recordToViewableRecordConverter.convert(record)),
                "recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, department, locale),
                "recordPlainPrinter", new RecordDetailRawPrinter(translator, department, locale),
                "documentContentType", documentContentTypeResolver.resolve(record));

        // The template sees exactly four model entries: "record", "recordPrinter",
        // "recordPlainPrinter" and "documentContentType"; renaming a key breaks any template that
        // reads it.
        return templateEngine.build(template, department, model, locale);
    }

    @Override
    public TypeDescriptor getType() {
        // The declared type is RichDocument although the exporter is typed on Record, so
        // type-based selection matches rich documents, which are passed in as the Record argument.
        return TypeDescriptor.valueOf(RichDocument.class);
    }
}
