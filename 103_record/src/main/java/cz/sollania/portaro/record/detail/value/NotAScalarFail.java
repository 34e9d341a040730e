/*
 * Failure for an operand that is not a scalar, holding only a native text. wrap swaps the text for
 * a wrapped one. All instances are equal and share a fixed hash, so the text never affects
 * comparisons.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

@With
public record NotAScalarFail(@NonNull Text text) implements NonAbsentDataFail {

  @NonNull
  public static FailedResult of(@Nullable Formula<?> operand) {
    // A null operand gives the bare message. Otherwise, the operand's string form is appended
    // after "Not a scalar in ".
    return new NotAScalarFail(Texts.ofNative(operand == null ? "Not a scalar" : "Not a scalar in " + operand));
  }

  @Override
  public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
    return withText(createWrappedText(wrapperNode, nestedNode));
  }

  // all instances are equal regardless of text
  @Override
  public boolean equals(Object o) {return o instanceof NotAScalarFail;}

  @Override
  public int hashCode() {
    // Any constant is consistent with equals here, because equals treats every instance as equal.
    return 13841;
  }

  @Override
  public String toString() {
    return "NotAScalar";
  }
}
