/*
 * Decorates the plain HTML printer's output for each valued field. The inherited rendering is
 * placed inside a span whose classes name the field code and, for full fields, the field type. The
 * span's title is the localized field type text. Only valued fields are wrapped here; link, URL
 * and normal field rendering stay with the parent.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.ViewableFieldContainer;
import cz.sollania.portaro.record.detail.ViewableFieldable;

import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Html printer for record detail which wraps each valued field into a span
 * with css classes of field number and field type and with localized field type text as title.
 */
public class RecordDetailRichHtmlPrinter extends RecordDetailPlainHtmlPrinter {

    public static final String CLASS_PREFIX_FIELD_NUMBER = "field_";

    public RecordDetailRichHtmlPrinter(Translator<Department> translator,
                                       Department currentDepartment,
                                       Locale locale,
                                       Converter<UUID, String> recordIdToDetailUrlConverter) {
        super(translator, currentDepartment, locale, recordIdToDetailUrlConverter);
    }

    @Override
    public String writeValuedField(ViewableFieldable fieldable, @NonNull ViewableFieldContainer originalDetail) {
        String cssClassMarcFieldTypeId = getCssClassMarcFieldTypeId(fieldable);
        // For example, code 245 and type id 245.a give class="field_245 fieldtype-245-a". When the
        // fieldable is not a ViewableField, the type class is empty and the attribute ends with a
        // space.
        return """
                <span class="%s%s %s" title="%s">%s</span>""".formatted(
                        CLASS_PREFIX_FIELD_NUMBER,
                        fieldable.getCode(),
                        cssClassMarcFieldTypeId,
                        localize(fieldable.getFieldTypeText()),
                        super.writeValuedField(fieldable, originalDetail)
                );
    }

    private String getCssClassMarcFieldTypeId(ViewableFieldable fieldable) {
        if (fieldable instanceof ViewableField f) {
            String suffix = f.getFieldTypeId().value();
            // Dots become hyphens so the type id forms a single CSS class token that can be used
            // in selectors.
            suffix = suffix.replace('.', '-');
            return "fieldtype-" + suffix;
        }
        return "";
    }

}
