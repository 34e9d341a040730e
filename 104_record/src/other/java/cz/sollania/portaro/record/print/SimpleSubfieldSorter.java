package cz.sollania.portaro.record.print;

import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.ViewableField;

import java.util.List;

import org.springframework.lang.Nullable;

public class SimpleSubfieldSorter {

  /**
   * Vrátí všechny potomky podle zadaného rodiče a kódů potomků.
   * Vrátí všechny, pokud je kód null.
   * Setřídí je podle pořadí zadaných kódů.
   *
   */
  public List<ViewableField> getAndSort(ViewableField df, @Nullable List<String> codes) {
    // A null code list means no filtering and keeps the field's own order.
    if (codes == null) {
      return df.getFields();
    } else {
      List<ViewableField> fields = df.getFields(By.anyCode(codes));
      // Orders children by the position of their code in codes. For example, codes [y, a] places
      // every $y before every $a.
      fields = fields.stream().sorted(new ComparatorForExplicitIdSorting(codes, f -> ((ViewableField) f).getCode())).toList();
      return fields;
    }
  }
}
