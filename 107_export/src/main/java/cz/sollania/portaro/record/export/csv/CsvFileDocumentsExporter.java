package cz.sollania.portaro.record.export.csv;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.export.CsvEscaper;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.document.RichDocument;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.record.print.RecordDetailUserFriendlyTextPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.Converter;

/**
 * This file exporter renders a template with records to a CSV file.
 */
public class CsvFileDocumentsExporter extends AbstractToTextualFileExporter<List<cz.sollania.portaro.record.Record>> {

    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final TemplateDescriptor template;
    @NonNull
    private final Translator<Department> translator;
    /**
     * Converter producing records viewable by the user
     */
    @NonNull
    private final Converter<cz.sollania.portaro.record.Record, ExportingRecord> recordToViewableRecordConverter;

    public CsvFileDocumentsExporter(
            @NonNull String filename,
            @NonNull TemplateDescriptor template,
            @NonNull TemplateEngine templateEngine,
            @NonNull Translator<Department> translator,
            @NonNull Converter<cz.sollania.portaro.record.Record, ExportingRecord> recordToViewableRecordConverter
    ) {
        super(filename);
        this.translator = translator;
        // Writes a UTF byte order mark at the start of the file, so spreadsheet programs detect
        // the encoding and show accented characters correctly.
        super.setPrependUtfBom(true);
        this.template = template;
        this.templateEngine = templateEngine;
        this.recordToViewableRecordConverter = recordToViewableRecordConverter;
    }

    @Override
    public String exportToString(List<cz.sollania.portaro.record.Record> documents, Department institution, Locale locale) {
        // Map.of rejects null values and duplicate keys, so every printer and the converted record
        // list must be non-null here.
        Map<String, Object> model = Map.of(
                "csvEscaper", new CsvEscaper(),
                "records", ListUtil.convert(documents, recordToViewableRecordConverter),
                "recordPrinter", new RecordDetailUserFriendlyTextPrinter(translator, institution, locale),
                "recordPlainPrinter", new RecordDetailRawPrinter(translator, institution, locale)
        );
        return templateEngine.build(template, institution, model, locale);
    }

    /**
     * Declares a list of RichDocument as the handled type, although exportToString takes records;
     * callers that choose an exporter by this descriptor rely on it.
     */
    public TypeDescriptor getType() {
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(RichDocument.class));
    }
}
