/*
 * Renders record detail fields as localized display text. Every write hook goes through
 * getFieldText, which passes the field's label text through the inherited localize, so links and
 * URLs print as plain text without markup. Unlike the raw printer, this one requires a translator,
 * department and locale.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;

import java.util.Locale;

import lombok.NonNull;

/**
 * Base for printers with textual output.
 */
public class RecordDetailUserFriendlyTextPrinter extends RecordDetailAbstractPrinter {

    public RecordDetailUserFriendlyTextPrinter(@NonNull Translator<Department> translator,
                                               @NonNull Department currentDepartment,
                                               @NonNull Locale locale) {
        super(translator, currentDepartment, locale);
    }

    /**
     * Protected and typed on Labeled, so a subclass can change how the text is obtained for all
     * three hooks at once.
     */
    protected String getFieldText(Labeled field) {
        return localize(field.getText());
    }

    @Override
    public String writeRecordLinkSubfield(ViewableFieldable sf) {
        return getFieldText(sf);
    }

    @Override
    public String writeUrlSubfield(@NonNull ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail) {
        return getFieldText(sf);
    }

    @Override
    public String writeNormalField(ViewableFieldable sf, @NonNull ViewableFieldContainer originalDetail) {
        return getFieldText(sf);
    }

}
