package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.Locale;
import java.util.Objects;

import lombok.NonNull;

/**
 * Výpis, který bere v úvahu pouze zpodoblitelná data a ani pro ně nepoužívá žádná formátování.
 * Nijak detail nezkrátí.
 * Texty překládá.
 */
public class RecordDetailUserFriendlyTextPrinter extends RecordDetailAbstractPrinter {

  /**
   * Unlike the raw printer, this one translates texts and needs all three arguments. The explicit
   * checks below fail with a named message if any is null.
   */
  public RecordDetailUserFriendlyTextPrinter(@NonNull Translator<Department> departmentTranslator, @NonNull Department currentDepartment, @NonNull Locale locale) {
    super(departmentTranslator, currentDepartment, locale);

    Objects.requireNonNull(departmentTranslator, "translator is marked non-null but is null");
    Objects.requireNonNull(currentDepartment, "currentDepartment is marked non-null but is null");
    Objects.requireNonNull(locale, "locale is marked non-null but is null");
  }

  protected String getFieldText(Labeled fieldable) {
    return localize(fieldable.getText());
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
   * Zapíše text url podpole.
   * @param urlSubfield podpole s odkazem
   * @return přeložený text podpole
   */
  @Override
  public String writeUrlSubfield(@NonNull Fieldable<?> urlSubfield, @NonNull FieldContainer<ViewableField> originalDetail) {
    // URL subfields are printed as plain localized text, never as links.
    return getFieldText(urlSubfield);
  }

  /**
   * Vypíše podpolí v podobě, v jaké je,
   * @param normalCommonSubfield normální podpole
   * @return text běžného podpole
   */
  @Override
  public String writeNormalSubfield(Fieldable<?> normalCommonSubfield) {
    return getFieldText(normalCommonSubfield);
  }

  @Override
  public String writeControlfield(Fieldable<?> cf) {
    return getFieldText(cf);
  }

}
