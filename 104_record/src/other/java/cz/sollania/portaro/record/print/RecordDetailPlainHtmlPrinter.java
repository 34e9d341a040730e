package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.commons.object.Valuable;
import cz.sollania.portaro.commons.util.StringEscapeUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.Fieldable;
import cz.sollania.portaro.record.detail.ViewableField;
import cz.sollania.portaro.record.detail.value.RecordFieldValue;
import cz.sollania.portaro.record.query.ValFieldGroup;

import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

/**
 * Třída pro výpis detailu záznamu do HTML formátu.
 * Autoritní podpole a podpole s URL vypisuje jako odkazy <a></a>.
 */
public class RecordDetailPlainHtmlPrinter extends RecordDetailAbstractPrinter {

  /**
   * Fallback used by the no-arg constructor: yields a root-relative path such as "/records/"
   * followed by the UUID's string form, with no host prepended.
   */
  public static final Converter<UUID, String> NO_BASE_URL_CONVERTER = recId -> "/records/" + recId;

  private Converter<UUID, String> recordIdToDetailUrlConverter = NO_BASE_URL_CONVERTER;

  /**
   * The converter turns an authority record id into the href written by writeAuthoritySubfield; it
   * must not be null.
   */
  public RecordDetailPlainHtmlPrinter(Translator<Department> departmentTranslator, Department currentDepartment, Locale locale, @NonNull Converter<UUID, String> recordIdToDetailUrlConverter) {
    super(departmentTranslator, currentDepartment, locale);
    this.recordIdToDetailUrlConverter = recordIdToDetailUrlConverter;
  }

  /**
   * Leaves the superclass at its defaults and keeps NO_BASE_URL_CONVERTER, so links are
   * root-relative.
   */
  public RecordDetailPlainHtmlPrinter() {
  }

  public static String printGroup(ValFieldGroup details) {
    return new RecordDetailPlainHtmlPrinter().group(details);
  }

  protected String getFieldText(Labeled fieldable) {
    return localize(fieldable.getText());
  }

  /**
   * Zapíše vzpis autoritního podpole.
   * @param sf podpole jehož obsah zapisuju
   * @return HTML odkaz na detail autority
   */
  @Override
  public String writeAuthoritySubfield(Fieldable<?> sf) {
    // Only subfields that point to a record can be turned into an authority link; anything else
    // fails fast rather than printing a link with no target.
    if (!sf.isOfRecord()) {
      throw new IllegalStateException(String.format("Cannot write record subfield %s when subfield is not of record", sf));
    }
    UUID recordId;
    // Order matters: a field that is both Valuable and a ViewableField takes its id from the
    // RecordFieldValue, and that cast assumes the value really is a RecordFieldValue.
    if (sf instanceof Valuable) {
      RecordFieldValue recordVal = (RecordFieldValue) ((Valuable<?>) sf).getValue();
      recordId = recordVal.id();
    } else if (sf instanceof ViewableField) {
      recordId = ((ViewableField) sf).getRecordId();
    } else if (sf instanceof ValFieldGroup) {
      recordId = ((ValFieldGroup) sf).getRecordId();
    } else {
      throw new UnsupportedOperationException(String.format("Fieldable %s is not Valuable nor ViewableField nor ValFieldGroup", sf));
    }
    String url = recordIdToDetailUrlConverter.convert(recordId);
    String authorityText = getFieldText(sf);
    // Authority links open in the same window, unlike URL subfields.
    return writeLink(url, authorityText, false);
  }

  /**
   * Vypíše podpole URL do odkazu.
   */
  @Override
  public String writeUrlSubfield(@NonNull Fieldable<?> sf, @NonNull FieldContainer<ViewableField> originalDetail) {
    //Na konec odkazu uvedu
    // - odkaz v podpoli a
    // - název v podpoli y
    String textOdkazu = getTextLinku(sf, originalDetail);
    // The raw subfield value is used as the href untranslated, while the link text is localized.
    return writeLink(sf.getRaw(), textOdkazu, true);
  }

  /**
   * Vypíše podpolí v podobě, v jaké je,
   * podle podmínek pro znak normální viz {@link #isNormalSubfieldWritable}.
   * @param sf normální podpole běžnéhou typu
   */
  @Override
  public String writeNormalSubfield(Fieldable<?> sf) {
    // Returns an empty string rather than null, so callers can concatenate the result directly.
    if (isNormalSubfieldWritable(sf)) {
      return escape(getFieldText(sf));
    } else {
      return "";
    }
  }

  @Override
  public String writeControlfield(Fieldable<?> cf) {
    return escape(getFieldText(cf));
  }

  /**
   * Both href and link text are HTML-escaped. A link whose scheme is javascript: produces only the
   * escaped text, with no anchor.
   */
  public String writeLink(String link, String linkText, boolean targetBlank) {
    if (isScriptLink(link)) {
      return escape(linkText);
    }
    String prefix = String.format("<a href=\"%s\"", escape(link));
    if (targetBlank) {
      prefix = prefix + " target=\"_blank\"";
    }
    return String.format("%s>%s</a>", prefix, escape(linkText));
  }

  /**
   * Vrací true v případě, že podpole je normální a má se vypsat.
   * Tj. všechna kromě podpole a pole 670, které má vedlejší podpole u.
   * U tohoto stejně koncový odkaz v podpoli u uvádím (viz {@link #getTextLinku}.
   *
   */
  private boolean isNormalSubfieldWritable(Fieldable<?> subfield) {
    // Called only for subfields; a field of another kind trips the assertion.
    Assert.state(subfield.getKind().equals("SUBFIELD"), String.format("Given field %s must be SUBFIELD type", subfield));
    // Skips only 670$a when the same field also has a $u, because that $a is already printed as
    // the text of the $u link (see getTextLinku).
    return !subfield.getMarcId().getParent().getCode().equals("670") || // pokud to není 670, chci
        !subfield.getMarcId().getCode().equals("a") || // pokud to není podpole a, chci
        subfield.getParent().getFirstField(By.code("u")).isEmpty(); // pokud to není podpole a s podpolem u, chci
    // tj. nechci jen podpole a pole 670, kdyz je tam podpole u
  }

  protected static String escape(String linkText) {
    return StringEscapeUtil.escapeHtml4(linkText);
  }

  private static boolean isScriptLink(String link) {
    if (link == null) {
      return false;
    }
    // Strips control characters and spaces (0x00 to 0x20) and lowercases, so variants like "
    // JavaScript:" or "java\tscript:" are still caught.
    String normalized = link.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
    return normalized.startsWith("javascript:");
  }

  /**
   * Vrátí text pro odkaz.
   * <p>
   * Hledá v následujícím pořadí:
   * <ul>
   * <li>Text v podpoli 670a</li>
   * <li>Text v podpoli y</li>
   * <li>Text samotného podpole s URL.</li>
   * </ul>
   *
   * @param podpoleSUrlem Podpole s URL.
   * @param viewableDetail Kolekce všech dostupných polí/podpolí atd. k nahlédnutí.
   * @return Text odkazu
   */
  private String getTextLinku(Fieldable<?> podpoleSUrlem, @NonNull FieldContainer<ViewableField> viewableDetail) {
    // Rodičem podpole s URL je pole, v němž hledám podpole s textem odkazu
    FieldId parentId = Objects.requireNonNull(podpoleSUrlem.getMarcId().getParent());
    // Looks the parent field up in the full detail, not in the subfield's own parent, so sibling
    // subfields are searched there. Throws if the parent field is absent.
    var parent = (FieldContainer<ViewableField>) viewableDetail.getFirstField(By.marcId(parentId)).orElseThrow();
    Assert.isInstanceOf(Fieldable.class, parent, String.format("Field %s is not subfield (its parent is not a field)", podpoleSUrlem));

    // Fallback chain: 670$a, then $y of the same field, then the URL subfield itself, so the link
    // text is never left unresolved.
    Labeled podpoleProTextOdkazu = null;
    if (((Fieldable<?>) parent).getCode().equals("670")) {
      podpoleProTextOdkazu = parent.getFirstField(By.code("a")).orElse(null); // u pole 670 hledám podpole a
    }

    if (podpoleProTextOdkazu == null) {
      podpoleProTextOdkazu = parent.getFirstField(By.code("y")).orElse(null);
    }

    if (podpoleProTextOdkazu == null) {
      podpoleProTextOdkazu = podpoleSUrlem; // nic
    }

    return getFieldText(podpoleProTextOdkazu);
  }
}
