/*
 * Renders a record paragraph from a fixed TemplateDescriptor rather than per-department text.
 * build converts the record, fills a model with the record, the locale and two printers, merges
 * caller entries, and delegates to TemplateEngine.build with the descriptor. Unlike
 * TemplatedParagraph, its plain printer is a without-links printer, and its output is returned
 * untrimmed.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class TemplateDescriptorParagraph implements RecordParagraph {

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final Translator<Department> translator;

    @NonNull
    private final TemplateDescriptor templateDescriptor;

    @NonNull
    private final Converter<Record, ExportingRecord> recordToViewableRecordConverter;

    @Override
    public String build(Record record, Department currentDepartment, Locale locale, String serverUrl, Map<String, Object> additionalModel) {
        Map<String, Object> model = new HashMap<>();

        model.put("record", recordToViewableRecordConverter.convert(record));

        // The locale is put into the model directly, so templates can read it as a model value.
        model.put("locale", locale);

        Converter<UUID, String> recordIdToDetailUrlConverter = PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl);

        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, currentDepartment, locale, recordIdToDetailUrlConverter));

        // Only the rich printer receives the detail URL converter; this plain printer is built
        // without it.
        model.put("recordPlainPrinter", new RecordDetailHtmlWithoutLinksPrinter(translator, currentDepartment, locale));

        // Applied after the defaults, so caller entries win on key clashes; a null map adds
        // nothing.
        if (additionalModel != null) model.putAll(additionalModel);

        return templateEngine.build(templateDescriptor, currentDepartment, model, locale);
    }
}
