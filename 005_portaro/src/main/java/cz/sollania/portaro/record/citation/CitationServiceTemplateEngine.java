/*
 * Builds a citation by rendering one configured template with a model made of the record and two
 * printers; only the style id "template" is accepted. getAvailableStyles advertises that single
 * style. getCitation checks the id, converts the record for the current user, department and
 * locale, and hands the model to the template engine.
 */
package cz.sollania.portaro.record.citation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.LabeledId;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.ViewableRecord;
import cz.sollania.portaro.record.print.RecordDetailHtmlWithoutLinksPrinter;
import cz.sollania.portaro.record.print.RecordDetailRawPrinter;
import cz.sollania.portaro.template.TemplateDescriptor;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.view.ViewableItemsTypedConverter;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Makes the citation by the citation template of the library, which gets the viewable record and
 * the record printers; it offers the one style "template".
 */
@RequiredArgsConstructor
public class CitationServiceTemplateEngine implements CitationService {

    /**
     * The only style id this service lists and accepts; getAvailableStyles and the check in
     * getCitation both use it.
     */
    public static final String STYLE_TEMPLATE = "template";

    @NonNull private final TemplateDescriptor template;
    @NonNull private final TemplateEngine templateEngine;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ViewableItemsTypedConverter<Record, ViewableRecord> recordsToViewableRecordsConverter;

    @Override
    public List<? extends LabeledIdentified<String>> getAvailableStyles() {
        // The label is a message code, so the displayed style name comes from localization and is
        // not fixed here.
        return List.of(new LabeledId<>(STYLE_TEMPLATE, Texts.ofMessageCoded("detail.CitationByTemplate")));
    }

    @Override
    public String getCitation(@NonNull Record record, @NonNull String styleId, @NonNull UserAuthentication currentAuth, @NonNull Department ctx, @NonNull Locale locale) {
        // Any other id, including ids another citation service would accept, ends in the same
        // not-found error as in the no-op service.
        if (!STYLE_TEMPLATE.equals(styleId)) {
            throw new ItemNotFoundException("Citation style", styleId);
        }
        // The template sees three model keys: "record" holds the viewable form of the record, and
        // "recordPrinter" and "recordPlainPrinter" hold two printers built for each call from the
        // translator, department and locale.
        Map<String, Object> model = Map.of(
                "record", recordsToViewableRecordsConverter.convertSingle(record, currentAuth, ctx, locale),
                "recordPrinter", new RecordDetailHtmlWithoutLinksPrinter(translator, ctx, locale),
                "recordPlainPrinter", new RecordDetailRawPrinter(translator, ctx, locale));
        // The engine also receives the user and the department, so the rendered text can depend on
        // them as well as on the model.
        return templateEngine.build(template, currentAuth, ctx, model, locale);
    }
}
