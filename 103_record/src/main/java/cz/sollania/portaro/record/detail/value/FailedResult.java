/*
 * Root of all failed formula results, split into absent-data and non-absent-data fails; each one
 * is also a FormulaResult.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.object.LabeledRecord;

public sealed interface FailedResult extends FormulaResult, LabeledRecord permits AbsentDataFail, NonAbsentDataFail {

}
