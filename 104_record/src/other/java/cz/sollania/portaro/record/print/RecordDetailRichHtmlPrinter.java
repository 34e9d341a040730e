/*
 * Extends the plain HTML printer by wrapping each valued field in a span. The span's CSS classes
 * carry the field number and repetition, plus the subfield code and repetition for subfields. It
 * also gets one class built from the MARC id and one from the field type id, and the localized
 * field type text as its title. The inner content comes from super.writeValuedField, so the
 * parent's escaping and link rules still apply.
 */
package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.Locale;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Třída pro výpis detailu záznamu do HTML formátu.
 * Přidává každému poli tag <span> s třídou dle čísla pole.
 */
public class RecordDetailRichHtmlPrinter extends RecordDetailPlainHtmlPrinter {

  public static final String CLASS_PREFIX_FIELD_NUMBER = "field_";
  public static final String CLASS_PREFIX_FIELD_REPETITION = "fieldRepetition_";
  public static final String CLASS_PREFIX_SUBFIELD_NUMBER = "subfield_";
  public static final String CLASS_PREFIX_SUBFIELD_REPETITION = "subfieldRepetition_";

  public RecordDetailRichHtmlPrinter(Translator<Department> departmentTranslator, Department currentDepartment, Locale locale, Converter<UUID, String> recordIdToDetailUrlConverter) {
    super(departmentTranslator, currentDepartment, locale, recordIdToDetailUrlConverter);
  }

  @Override
  public String writeValuedField(Fieldable<?> field, @NonNull FieldContainer<ViewableField> originalDetail) {
    // Both classes are computed once, before branching, and used in both span forms.
    String classFieldType = getCssClassMarcFieldId(field);
    String classFieldTypeId = getCssClassMarcFieldTypeId(field);
    // Only a ViewableField has separate number and repetition values, so other fields get just
    // their code as the number class.
    if (field instanceof ViewableField hodnotovePole) {
      String classes = String.format("<span class=\"%s%s %s%s",
          CLASS_PREFIX_FIELD_NUMBER, hodnotovePole.getNumber(),
          CLASS_PREFIX_FIELD_REPETITION, hodnotovePole.getFieldRepetition()
          );
      // The kind goes through StringUtil.notNullString before the comparison, and only the kind
      // SUBFIELD adds the subfield classes.
      if (StringUtil.notNullString(hodnotovePole.getKind()).equals("SUBFIELD")) {
        classes = classes + String.format(" %s%s %s%s",
            CLASS_PREFIX_SUBFIELD_NUMBER, hodnotovePole.getCode(),
            CLASS_PREFIX_SUBFIELD_REPETITION, hodnotovePole.getRepetition());
      }
      // This closes the class attribute opened above. For field 245, repetition 1, subfield a,
      // repetition 2, the class starts "field_245 fieldRepetition_1 subfield_a
      // subfieldRepetition_2".
      classes = classes + String.format(" %s %s\" title=\"%s\">%s</span>",
          classFieldType,
          classFieldTypeId,
          localize(hodnotovePole.getFieldTypeText()),
          super.writeValuedField(hodnotovePole, originalDetail)
          );

      return classes;

    } else {
      // For a field that is not viewable, classFieldTypeId is an empty string, so that class slot
      // stays blank.
      return String.format("<span class=\"%s%s %s %s\" title=\"%s\">%s</span>",
          CLASS_PREFIX_FIELD_NUMBER,
          field.getCode(),
          classFieldType,
          classFieldTypeId,
          localize(field.getFieldTypeText()),
          super.writeValuedField(field, originalDetail)
          );
    }
  }

  private String getCssClassMarcFieldId(Fieldable<?> field) {
    String marcId = field.getMarcId().toString();
    // Both separators become hyphens, so if toString gave "245#0.a", the class would be
    // "field-245-0-a".
    String result = marcId.replace('#', '-').replace('.', '-');
    result = "field-" + result;
    return result;
  }

  private String getCssClassMarcFieldTypeId(Fieldable<?> field) {
    if (field instanceof ViewableField) {
      String typeId = ((ViewableField) field).getTypeId();
      // Dots in the type id become hyphens, so the id works as a single CSS class name.
      typeId = typeId.replace('.', '-');
      return "fieldtype-" + typeId;
    } else {
      return "";
    }
  }

}
