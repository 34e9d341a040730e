package cz.sollania.portaro.record.print;

import cz.sollania.portaro.record.query.ValFieldGroup;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public interface RecordDetailPrinter {

  /**
   * number selects which field of the record is written; prefix, head, headSuffix and tail are
   * optional decoration and may be null.
   */
  String field(@NonNull cz.sollania.portaro.record.Record record, int number, @Nullable String prefix, @Nullable String parentPrefix, @Nullable String head, @Nullable String headSuffix, @Nullable String tail);

  /**
   * Zapíše svoji podobu seznamu podpolí.
   * @param group Seznam podpolí, ze kterých se vychází. Ty se nejdříve setřídí, a pak vypíšou.
   * @return Stringovou reprezentaci seznamu pole/podpole.
   */
  String group(@NonNull ValFieldGroup group);

  /**
   *
   * @param group Seznam podpolí, ze kterých se vychází. Ty se nejdříve setřídí, a pak vypíšou.
   * @param groupPrefix Prefix celé skupiny (výpisu podpole, tedy když vypisuju odkazy 648,650,651 všech stejně, je to jedna skupina)
   * @param fieldPrefix Prefix pole, tj. MarcFieldId (8XX)
   * @param subfieldPrefix Každé podpole má vlastní sadu prefixů a suffixů, to je prefix
   * @param subfieldSuffix Každé podpole má vlastní sadu prefixů a suffixů, to je suffix
   * @return Stringovou reprezentaci seznamu pole/podpole.
   */
  String group(@NonNull ValFieldGroup group, String groupPrefix, String fieldPrefix, String subfieldPrefix, String subfieldSuffix);
}
