/*
 * Sealed family of formula failures caused by missing record data; each variant reports through
 * toSpec which record data would have to be loaded to resolve it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import lombok.NonNull;

public sealed interface AbsentDataFail extends FailedResult
        permits AbsentLinkFail,
        AbsentLinkingFieldsFail,
        AbsentOriginFail,
        AbsentValueFail,
        MultiAbsentDataFail,
        NestedAbsentDataFail {

    @Override
    default FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Wrapping nests this failure under the wrapper and nested nodes rather than dropping it,
        // so the result is still an absent-data fail.
        return NestedAbsentDataFail.of(wrapperNode, nestedNode, this);
    }

    /**
     * @return a RecordSpecSet assumed to solve this absent fail
     */
    @NonNull RecordSpecSet toSpec();
}
