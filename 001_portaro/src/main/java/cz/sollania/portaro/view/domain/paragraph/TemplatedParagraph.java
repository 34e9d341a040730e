/*
 * Renders a record as a text paragraph from template text chosen per department. build converts
 * the record to an ExportingRecord and builds a model holding that record and two printers. Both
 * printers share one record-ID-to-detail-URL converter made from the server URL. build then merges
 * the caller's entries and passes the department's template text to the TemplateEngine. The four
 * collaborators are fixed at construction; testing wires a single template text and a converter
 * that wraps the record with an empty map.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.ExportingRecord;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.template.TemplateEngine;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@AllArgsConstructor
public class TemplatedParagraph implements RecordParagraph {

    @NonNull
    private final TemplateEngine templateEngine;

    @NonNull
    private final Translator<Department> translator;

    /**
     * Supplies the template text for a department; build asks it on every call, so each department
     * can get its own text.
     */
    @NonNull
    private final ContextualProvider<Department, String> stringTemplateDepartmentedProvider;

    @NonNull
    private final Converter<Record, ExportingRecord> recordToViewableRecordConverter;

    /**
     * Builds an instance around one template text, wrapping each record with an empty map instead
     * of using a configured converter.
     */
    public static TemplatedParagraph testing(TemplateEngine templateEngine, Translator<Department> translator, String paragraph) {
        return new TemplatedParagraph(
                templateEngine,
                translator,
                ContextIgnoringContextualProvider.of(paragraph),
                record -> new ExportingRecord(record, Collections.emptyMap())
        );
    }

    @Override
    public String build(Record record, Department department, Locale locale, String serverUrl, Map<String, Object> additionalModel) {
        ExportingRecord viewableRecord = recordToViewableRecordConverter.convert(record);
        Map<String, Object> model = new HashMap<>();

        model.put("record", viewableRecord);

        Converter<UUID, String> recordIdToDetailUrlConverter = PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl);

        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, department, locale, recordIdToDetailUrlConverter));

        model.put("recordPlainPrinter", new RecordDetailPlainHtmlPrinter(translator, department, locale, recordIdToDetailUrlConverter));

        // Merged last, so a caller key such as record or recordPrinter replaces the default entry;
        // a null map adds nothing.
        if (additionalModel != null) model.putAll(additionalModel);

        String output = templateEngine.buildStringTemplate(
                StringUtil.notNullString(stringTemplateDepartmentedProvider.getOn(department)),
                department,
                model,
                locale
        );
        // Trimmed so whitespace around the template's content does not reach the caller.
        return StringUtil.notNullString(output).trim();
    }
}
