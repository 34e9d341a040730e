/*
 * HTML printer variant that emits record values without hyperlinks. Authority values are printed
 * as their field text and URL subfields as their raw value, while control fields and normal
 * subfields keep the inherited plain-HTML output.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.Locale;

import lombok.NonNull;

public class RecordDetailHtmlWithoutLinksPrinter extends RecordDetailPlainHtmlPrinter {

    public RecordDetailHtmlWithoutLinksPrinter() {
    }

    public RecordDetailHtmlWithoutLinksPrinter(Translator<Department> translator, Department currentDepartment, Locale locale) {
        super(translator, currentDepartment, locale, NO_BASE_URL_CONVERTER);
    }

    /**
     * Uses a fresh printer built by the no-argument constructor, so it has no translator or locale
     * of its own.
     */
    public static String printGroup(ValFieldGroup group) {
        return new RecordDetailHtmlWithoutLinksPrinter().group(group);
    }

    @Override
    public String writeAuthoritySubfield(Fieldable<?> sf) {
        return getFieldText(sf);
    }

    @Override
    public String writeUrlSubfield(@NonNull Fieldable<?> sf, @NonNull FieldContainer<ViewableField> originalDetail) {
        // The raw value is returned as is, not wrapped in an anchor, so originalDetail is not
        // consulted.
        return sf.getRaw();
    }

}
