/*
 * Groups several non-absent evaluation failures into one NonAbsentDataFail, whose text joins the
 * nested texts with a comma and a space. wrap replaces only the text and keeps the nested list.
 * Equality and hashing look only at that list, so two groups with the same fails but different
 * texts compare equal.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.With;

@With
public record MultiNonAbsentFailFail(
    @NonNull Text text,
    @NonNull List<? extends NonAbsentDataFail> fails)
    implements NonAbsentDataFail {

  @NonNull
  public static MultiNonAbsentFailFail of(@NonNull List<? extends NonAbsentDataFail> fails) {
    return new MultiNonAbsentFailFail(MultiText.ofTexts((Collection) fails)
        .withCommaSpaceDelimiter(), fails);
  }

  @Override
  public String toString() {
    return "Fails[" + StringUtil.listToString(fails, ",") + "]";
  }

  @Override
  public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
    // withText returns a new record that has the wrapped text and the same fails, so the receiver
    // itself is left as it was.
    return withText(createWrappedText(wrapperNode, nestedNode));
  }

  // equality is based on the nested fails only, text is ignored
  @Override
  public boolean equals(Object o) {
    return this == o ||
        (o instanceof MultiNonAbsentFailFail that && fails.equals(that.fails));
  }

  @Override
  public int hashCode() {return fails.hashCode();}
}
