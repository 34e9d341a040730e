/*
 * Renders records into CSV text through a template. exportToString converts the records into their
 * viewable form for the user, department and locale. It then puts them into a model with a CSV
 * escaper and two record printers, and the template engine builds the text from that model. The
 * constructor gives the filename to the base exporter and turns on a UTF byte order mark in front
 * of the output.
 */
package cz.sollania.portaro.record.export.csv;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.export.CsvEscaper;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

/**
 * This file exporter renders a template with records to a CSV file.
 */
public class CsvFileRecordsExporter extends AbstractToTextualFileExporter<List<cz.sollania.portaro.record.Record>> {

    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final TemplateDescriptor template;
    /**
     * Shared by both record printers, which are created anew on each export for the department and
     * locale of that call.
     */
    @NonNull
    private final Translator<Department> translator;
    /**
     * Converter producing records viewable by the user
     */
    @NonNull
    private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordToViewableRecordConverter;

    public CsvFileRecordsExporter(
            @NonNull String filename,
            @NonNull TemplateDescriptor template,
            @NonNull TemplateEngine templateEngine,
            @NonNull Translator<Department> translator,
            @NonNull ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordToViewableRecordConverter
    ) {
        super(filename);
        this.translator = translator;
        // Asks the base exporter to put a UTF byte order mark in front of the exported text.
        super.setPrependUtfBom(true);
        this.template = template;
        this.templateEngine = templateEngine;
        this.recordToViewableRecordConverter = recordToViewableRecordConverter;
    }

    @Override
    public String exportToString(List<cz.sollania.portaro.record.Record> documents, @NonNull UserAuthentication currentAuth, Department institution, Locale locale) {
        // Map.of throws on a null value, so the conversion result must not be null; the keys are
        // the names the template reads. The converter gets no extra options, only an empty list
        // and an empty map.
        Map<String, Object> model = Map.of(
                "csvEscaper", new CsvEscaper(),
                "records", recordToViewableRecordConverter.convert(documents, currentAuth, institution, locale, List.of(), Map.of()),
                "recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, institution, locale),
                "recordPlainPrinter", new RecordDetailRawPrinter(translator, institution, locale)
        );
        // The built text is the whole export; nothing is added here besides the byte order mark
        // set in the constructor.
        return templateEngine.build(template, currentAuth, institution, model, locale);
    }

    /**
     * Declares a list of records as the handled type;
     * callers that choose an exporter by this descriptor rely on it.
     */
    public TypeDescriptor getType() {
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(cz.sollania.portaro.record.Record.class));
    }
}
