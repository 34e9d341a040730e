/*
 * Failure for an operand that is not a vector. The of factory requires a non-null operand and
 * appends its string form to the message. wrap swaps only the text, and equality ignores the text
 * entirely.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record NotAVectorFail(@NonNull Text text) implements NonAbsentDataFail {

  @NonNull
  public static FailedResult of(@NonNull Formula<?> operand) {
    return new NotAVectorFail(Texts.ofNative("Not a vector in " + operand));
  }

  @Override
  public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
    return withText(createWrappedText(wrapperNode, nestedNode));
  }

  // all instances are equal regardless of text
  @Override
  public boolean equals(Object o) {return o instanceof NotAVectorFail;}

  @Override
  public int hashCode() {
    // A constant hash keeps the equals contract, since every NotAVectorFail equals every other.
    return 971054;
  }

  @Override
  public String toString() {
    return "NotAVector";
  }
}
