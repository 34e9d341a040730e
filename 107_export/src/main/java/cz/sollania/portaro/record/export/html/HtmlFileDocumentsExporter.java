/*
 * Renders a list of records into one HTML string by filling a single configured template.
 * exportToString first converts the records into viewable records for the given user, institution
 * and locale. It then puts them into a model together with two printers built for the same
 * institution and locale, and hands that model to the template engine. The file name goes to the
 * parent exporter, and getType reports which input type this exporter accepts.
 */
package cz.sollania.portaro.record.export.html;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.export.AbstractToTextualFileExporter;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;

import org.springframework.core.convert.TypeDescriptor;

/**
 * This file exporter renders a template with documents to HTML.
 */
public class HtmlFileDocumentsExporter extends AbstractToTextualFileExporter<List<cz.sollania.portaro.record.Record>> {

    @NonNull
    private final TemplateDescriptor template;
    @NonNull
    private final TemplateEngine templateEngine;
    @NonNull
    private final Translator<Department> translator;
    /**
     * Converter producing records viewable by the user
     */
    @NonNull
    private final ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordToViewableRecordConverter;

    public HtmlFileDocumentsExporter(
            @NonNull String filename,
            @NonNull TemplateDescriptor template,
            @NonNull TemplateEngine templateEngine,
            @NonNull Translator<Department> translator,
            @NonNull ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, ViewableRecord> recordToViewableRecordConverter
    ) {
        super(filename);
        this.template = template;
        this.templateEngine = templateEngine;
        this.translator = translator;
        this.recordToViewableRecordConverter = recordToViewableRecordConverter;
    }

    @Override
    public String exportToString(List<cz.sollania.portaro.record.Record> documents, @NonNull UserAuthentication currentAuth, Department institution, Locale locale) {
        // The last two arguments are an empty list and an empty map, so the conversion gets no
        // inputs beyond the user, institution and locale.
        var viewableRecords = recordToViewableRecordConverter.convert(documents, currentAuth, institution, locale, List.of(), Map.of());

        // The template reaches these values by their key names, so any change to a key must also
        // be made in the template.
        Map<String, Object> model = new HashMap<>();
        model.put("records", viewableRecords);
        // Both printers are created on each call because they are bound to that call's institution
        // and locale.
        model.put("recordPrinter", new RecordDetailPlainHtmlPrinter(translator, institution, locale, RecordDetailPlainHtmlPrinter.NO_BASE_URL_CONVERTER));
        model.put("recordPlainPrinter", new RecordDetailRawPrinter(translator, institution, locale));

        return templateEngine.build(
                template,
                currentAuth,
                institution,
                model,
                locale
        );
    }

    /**
     * Declares a list of records as the handled type;
     * callers that choose an exporter by this descriptor rely on it.
     */
    public TypeDescriptor getType() {
        // Describes a List whose elements are Record, which matches the type parameter given to
        // the parent class.
        return TypeDescriptor.collection(List.class, TypeDescriptor.valueOf(cz.sollania.portaro.record.Record.class));
    }
}
