/*
 * Records an absent-data failure that reached a wrapper node through a nested node, while keeping
 * the original cause. The of factory builds the main text with
 * FormulaResult.createDefaultWrappedText from the cause and both nodes. It also builds a node text
 * from a message code, with the nested node as its argument. toSpec delegates to the cause, and
 * equality and hashing use only the cause, so the same cause reached through different nodes
 * compares equal.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import lombok.NonNull;
import lombok.With;

@With
public record NestedAbsentDataFail(
    @NonNull Text text,
    @NonNull Text nodeText,
    @NonNull RecordDatableId wrapperNode,
    @NonNull RecordDatableId nestedNode,
    @NonNull AbsentDataFail cause)
    implements AbsentDataFail {

  @NonNull
  public static NestedAbsentDataFail of(@NonNull RecordDatableId wrapperNode, @NonNull RecordDatableId nestedNode, @NonNull AbsentDataFail cause) {
    MultiText wrappedText = FormulaResult.createDefaultWrappedText(cause, wrapperNode, nestedNode);
    Text nodeText = Texts.ofMessageCodedWithLocalizedArgs("record.formula.FailedEvalNodeX0", RecordDatableIdText.of(nestedNode));
    return new NestedAbsentDataFail(wrappedText, nodeText, wrapperNode, nestedNode, cause);
  }

  @Override
  @NonNull
  public RecordSpecSet toSpec() {
    return cause.toSpec();
  }

  // equality is based on the cause only
  @Override
  public boolean equals(Object o) {return this == o || (o instanceof NestedAbsentDataFail that && cause.equals(that.cause));}

  @Override
  public int hashCode() {
    return cause.hashCode();
  }

  @Override
  public String toString() {
    // Prints as Fail[on=W due to N: C], where W is the wrapper node, N the nested node and C the
    // cause.
    return "Fail[on=" + wrapperNode + " due to " + nestedNode + ": " + cause + "]";
  }
}
