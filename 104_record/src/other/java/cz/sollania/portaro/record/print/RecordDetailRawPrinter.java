/*
 * Prints record details as the raw stored value of each field (getRaw()), with no translation,
 * HTML escaping or links. Every write hook inherited from the abstract printer returns that raw
 * value. printGroup builds a printer with null translator, department and locale, so its group
 * output depends only on the raw values.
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

import org.springframework.lang.Nullable;

public class RecordDetailRawPrinter extends RecordDetailAbstractPrinter {

  public RecordDetailRawPrinter(@Nullable Translator<Department> departmentTranslator, @Nullable Department currentDepartment, @Nullable Locale locale) {
    super(departmentTranslator, currentDepartment, locale);
  }

  public static String printGroup(ValFieldGroup details) {
    // Nulls are allowed here because none of this class's write hooks uses the translator,
    // department or locale.
    return new RecordDetailRawPrinter(null, null, null).group(details);
  }

  private String getFieldText(Fieldable<?> fieldable) {
    return fieldable.getRaw();
  }

  /**
   * Zapíše výpis autorizačního podpole.
   * @param authoritySubfield podpole s identifikátorem či výpisem autority
   * @return text autority
   */
  @Override
  public String writeAuthoritySubfield(Fieldable<?> authoritySubfield) {
    return getFieldText(authoritySubfield);
  }

  /**
   * Vypíše surový obsah podpole s URL.
   */
  @Override
  public String writeUrlSubfield(@NonNull Fieldable<?> urlSubfield, @NonNull FieldContainer<ViewableField> originalDetail) {
    // The original detail is not used, so the URL is returned as plain text and never wrapped in a
    // link.
    return getFieldText(urlSubfield);
  }

  @Override
  public String writeNormalSubfield(Fieldable<?> normalCommonSubfield) {
    return getFieldText(normalCommonSubfield);
  }

  @Override
  public String writeControlfield(Fieldable<?> cf) {
    return getFieldText(cf);
  }

}
