/*
 * Renders one record into a textual RIS export by filling a single template. exportToString turns
 * the record into its viewable form for the current user, department and locale. It adds two
 * record printers bound to the same department and locale, plus the record's resolved document
 * content type. It then passes this model and the stored template to the template engine, and the
 * engine's output is the result. The superclass receives the filename.
 */
package cz.sollania.portaro.record.export.ris;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.document.DocumentContentTypeResolver;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

/**
 * Podporuje {@link cz.sollania.portaro.record.Record}.
 */
public class RisFileDocumentExporter extends AbstractToTextualFileExporter<Record> {

    @NonNull private final TemplateEngine templateEngine;
    /**
     * The one template rendered on every export; the engine combines it with the model built for
     * each call.
     */
    @NonNull private final TemplateDescriptor template;

    @NonNull private final DocumentContentTypeResolver documentContentTypeResolver;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordToViewableRecordConverter;

    public RisFileDocumentExporter(
            String filename,
            @NonNull TemplateDescriptor template,
            @NonNull TemplateEngine templateEngine, @NonNull DocumentContentTypeResolver documentContentTypeResolver,
            @NonNull Translator<Department> translator,
            @NonNull ViewableItemsTypedConverter<Record, ViewableRecord> recordToViewableRecordConverter) {
        // The filename is handed to the superclass; this class only produces the text content.
        super(filename);
        this.template = template;

        this.templateEngine = templateEngine;
        this.documentContentTypeResolver = documentContentTypeResolver;
        this.translator = translator;
        this.recordToViewableRecordConverter = recordToViewableRecordConverter;
    }

    @Override
    public String exportToString(Record record, @NonNull UserAuthentication currentAuth, Department department, Locale locale) {
        // Map.of rejects null values, so requireNonNull makes a null converted record fail right
        // here with a NullPointerException. A null content type from the resolver would fail here
        // too. The printers are created on each call because each one is bound to that call's
        // department and locale.
        Map<String, Object> model = Map.of(
                "record", Objects.requireNonNull(recordToViewableRecordConverter.convertSingle(record, currentAuth, department, locale)),
                "recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, department, locale),
                "recordPlainPrinter", new RecordDetailRawPrinter(translator, department, locale),
                "documentContentType", documentContentTypeResolver.resolve(record));

        // The template sees the keys record, recordPrinter, recordPlainPrinter and
        // documentContentType, so renaming a key changes what templates using it can read.
        return templateEngine.build(template, currentAuth, department, model, locale);
    }

    @Override
    public TypeDescriptor getType() {
        // The declared type is the record, as the exporter is typed on Record.
        return TypeDescriptor.valueOf(cz.sollania.portaro.record.Record.class);
    }
}
