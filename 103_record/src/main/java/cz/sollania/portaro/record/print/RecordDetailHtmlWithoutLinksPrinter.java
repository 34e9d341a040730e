/*
 * An HTML printer variant that writes record links and URL subfields as escaped plain text instead
 * of anchors. Normal fields are still written through the parent's rules.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.Locale;

import lombok.NonNull;

public class RecordDetailHtmlWithoutLinksPrinter extends RecordDetailPlainHtmlPrinter {

    public RecordDetailHtmlWithoutLinksPrinter() {
        super();
    }

    public RecordDetailHtmlWithoutLinksPrinter(final Translator<Department> translator, final Department currentDepartment, final Locale locale) {
        // Links are never written here, so the converter passed on does not affect the output.
        super(translator, currentDepartment, locale, NO_BASE_URL_CONVERTER);
    }

    /**
     * Uses the no-arg printer, which has no translator or locale, so only texts with a
     * no-translator fallback can be printed.
     */
    public static String printGroup(final ValFieldGroup group) {
        return new RecordDetailHtmlWithoutLinksPrinter().group(group);
    }

    @Override
    public String writeRecordLinkSubfield(final ViewableFieldable sf) {
        // Only the linked field's localized text is written, and it is escaped.
        return escape(getFieldText(sf));
    }

    @Override
    public String writeUrlSubfield(@NonNull final ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail) {
        // The raw URL value itself becomes the text, escaped for HTML.
        return escape(sf.getRaw());
    }
}
