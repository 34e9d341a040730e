/*
 * Renders a record paragraph from one fixed template descriptor. It fills a model with the
 * viewable record, a linked rich HTML printer, a printer without links and caller-supplied values,
 * then passes the model to the template engine. Unlike the string-template variant, the template
 * does not vary by department and the engine result is returned unchanged.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"templateEngine", "translator", "templateDescriptor","recordsToViewableItemsConverter"})})
public class TemplateDescriptorParagraph implements RecordParagraph {

    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final Translator<Department> translator;

    // Identifies the single template used for every build call.
    @NonNull private final TemplateDescriptor templateDescriptor;
    @NonNull private final ViewableItemsTypedConverter<Record,ViewableRecord> recordsToViewableItemsConverter;

    @Override
    public String build(Record record, @NonNull UserAuthentication currentAuth, Department department, Locale locale, String serverUrl, Map<String, Object> additionalModel) {
        Map<String,Object> model = new HashMap<>();
        model.put("record", recordsToViewableItemsConverter.convertSingle(record, currentAuth, department, locale));
        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, department, locale, PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl)));
        // Under the recordPlainPrinter key this variant puts a printer without links, so that
        // printer needs no server URL.
        model.put("recordPlainPrinter", new RecordDetailHtmlWithoutLinksPrinter(translator, department, locale));
        // Caller values overwrite built-in keys; additionalModel must not be null here, because
        // HashMap.putAll on a null map throws NullPointerException.
        model.putAll(additionalModel);
        return templateEngine.build(templateDescriptor, currentAuth, department, model, locale);
    }

}
