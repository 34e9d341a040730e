/*
 * Renders record detail fields as their raw stored values: each of the three overridden write
 * hooks returns the subfield's getRaw() unchanged, ignores the original detail container and
 * applies no localization.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.Locale;

import lombok.NonNull;

import org.springframework.lang.Nullable;

/**
 * Printer with raw output of field values.
 */
public class RecordDetailRawPrinter extends RecordDetailAbstractPrinter {

    public RecordDetailRawPrinter(@Nullable Translator<Department> translator,
                                  @Nullable Department currentDepartment,
                                  @Nullable Locale locale) {
        super(translator, currentDepartment, locale);
    }

    public static String printGroup(ValFieldGroup group) {
        // Builds a throwaway printer with null translator, department and locale, which is enough
        // because raw output never localizes, and lets the inherited group method walk the group's
        // fields.
        return new RecordDetailRawPrinter(null, null, null).group(group);
    }

    /**
     * The three write hooks share this method, so changing the raw source changes all of them.
     */
    private String getFieldText(ViewableFieldable sf) {
        return sf.getRaw();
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
