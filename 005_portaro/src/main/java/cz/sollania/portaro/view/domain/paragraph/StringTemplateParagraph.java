/*
 * Renders a record paragraph from a template string chosen per department. It fills a model with
 * the viewable record, two HTML printers and caller-supplied values, then hands the model to the
 * template engine. The template text is fetched from the contextual provider on each call, so it
 * may differ between departments. The output is never null and has its surrounding whitespace
 * trimmed.
 */
package cz.sollania.portaro.view.domain.paragraph;

import cz.sollania.portaro.app.PortaroUrls;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailPlainHtmlPrinter;
import cz.sollania.portaro.record.print.RecordDetailRichHtmlPrinter;
import cz.sollania.portaro.search.view.RecordToViewableRecordsConverter;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"templateEngine", "translator", "stringTemplateProvider", "recordsToViewableItemsConverter"})})
public class StringTemplateParagraph implements RecordParagraph {

    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final Translator<Department> translator;

    // Supplies the raw template source for a department; a null result is treated as an empty
    // template.
    @NonNull private final ContextualProvider<Department, String> stringTemplateProvider;
    @NonNull private final ViewableItemsTypedConverter<Record,ViewableRecord> recordsToViewableItemsConverter;

    // Builds an instance whose template ignores the department and is always the given string,
    // using the testing record converter.
    public static StringTemplateParagraph testing(TemplateEngine templateEngine, Translator<Department> translator, String paragraph) {
        return new StringTemplateParagraph(templateEngine, translator, ContextIgnoringContextualProvider.of(paragraph), RecordToViewableRecordsConverter.testing());
    }

    @Override
    public String build(Record record, @NonNull UserAuthentication currentAuth, Department department, Locale locale, String serverUrl, Map<String, Object> additionalModel) {
        Map<String,Object> model = new HashMap<>();
        model.put("record", recordsToViewableItemsConverter.convertSingle(record, currentAuth, department, locale));
        // One URL converter is shared by both printers, so their record detail links use the same
        // server base.
        Converter<UUID,String> recordIdToDetailUrlConverter = PortaroUrls.getUuidToRecordDetailUrlConverter(serverUrl);
        model.put("recordPrinter", new RecordDetailRichHtmlPrinter(translator, department, locale, recordIdToDetailUrlConverter));
        model.put("recordPlainPrinter", new RecordDetailPlainHtmlPrinter(translator, department, locale, recordIdToDetailUrlConverter));
        // Extra values are added last, so a key such as record or recordPrinter in additionalModel
        // replaces the built-in entry.
        if (additionalModel != null) {
            model.putAll(additionalModel);
        }
        String output = templateEngine.buildStringTemplate(StringUtil.notNullString(stringTemplateProvider.getOn(department)), currentAuth, department, model, locale);
        // A null engine result becomes an empty string before trimming.
        return StringUtil.notNullString(output).trim();
    }
}
