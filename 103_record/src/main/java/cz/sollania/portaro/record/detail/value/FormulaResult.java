/*
 * Outcome of evaluating a formula, which the sealed clause limits to a field value or a failed
 * result. wrap lets a result adapt itself when it is reported through an enclosing node, and by
 * default it returns the result unchanged.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Labeled;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

public sealed interface FormulaResult
  permits FieldValue, FailedResult {

  default FormulaResult wrap(final RecordDatableId wrapperNode, final RecordDatableId nestedNode) {
    return this;
  }

  /**
   * Joins a localized failed-node message naming the nested node with this result's own text,
   * separated by colon and space; the default ignores wrapperNode.
   */
  default Text createWrappedText(final RecordDatableId wrapperNode, final RecordDatableId nestedNode) {
    return createDefaultWrappedText(this, wrapperNode, nestedNode);
  }

  static MultiText createDefaultWrappedText(final FormulaResult thiz, final RecordDatableId wrapperNode, final RecordDatableId nestedNode) {
    return MultiText.ofTexts(
      Texts.ofMessageCodedWithLocalizedArgs("record.formula.FailedEvalNodeX0", RecordDatableIdText.of(nestedNode)),
      (thiz instanceof Labeled labeled) ? labeled.getText() : Texts.ofNative(thiz.toString())
    ).withColonSpaceDelimiter();
  }

}
