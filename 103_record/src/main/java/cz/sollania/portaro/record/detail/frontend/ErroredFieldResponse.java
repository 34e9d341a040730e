/*
 * Turns a failed formula evaluation of a record field into a frontend response made of the failure
 * text and a FailedResultType code. Missing linking fields get their own response, carrying the
 * field type ids and the link needed to locate the missing linking records. Every other failure
 * becomes a generic response whose type is picked by an instanceof chain, with UNKNOWN for
 * failures that none of the checks match.
 */
package cz.sollania.portaro.record.detail.frontend;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.value.AbsentLinkFail;
import cz.sollania.portaro.record.detail.value.AbsentLinkingFieldsFail;
import cz.sollania.portaro.record.detail.value.AbsentOriginFail;
import cz.sollania.portaro.record.detail.value.AbsentValueFail;
import cz.sollania.portaro.record.detail.value.ArithmeticFail;
import cz.sollania.portaro.record.detail.value.EmptyLinkFail;
import cz.sollania.portaro.record.detail.value.EmptyMatchFail;
import cz.sollania.portaro.record.detail.value.EmptyOriginFail;
import cz.sollania.portaro.record.detail.value.EmptyValueFail;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FalseCaseEvaluation;
import cz.sollania.portaro.record.detail.value.IncorrectTypeFail;
import cz.sollania.portaro.record.detail.value.MultiAbsentDataFail;
import cz.sollania.portaro.record.detail.value.MultiNonAbsentFailFail;
import cz.sollania.portaro.record.detail.value.NestedAbsentDataFail;
import cz.sollania.portaro.record.detail.value.NotAScalarFail;
import cz.sollania.portaro.record.detail.value.NotAVectorFail;
import cz.sollania.portaro.record.detail.value.UnsatisfiedCoalesceFail;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Chyba vypoctu hodnoty pole pro frontend: text a druh chyby.
 */
public interface ErroredFieldResponse {

    @NonNull
    Text text();

    @NonNull
    FailedResultType type();

    /**
     * Chyba hodnoty pole, nebo null, pokud pole hodnotu ma (nebo se nepocita).
     */
    static @Nullable ErroredFieldResponse map(@Nullable FormulaEvaluation<?> evaluation) {
        // A successful evaluation and no evaluation both yield null, so callers can pass any
        // field's evaluation and send only real errors.
        if (evaluation == null || !evaluation.isFailure()) {
            return null;
        }
        FailedResult fail = evaluation.existingFail();
        // This check runs before resolveType, which has no branch for this fail type. Without it,
        // these failures would go out as generic UNKNOWN responses without the ids.
        if (fail instanceof AbsentLinkingFieldsFail f) {
            return new AbsentLinkingFieldsResponse(f.text(), FailedResultType.ABSENT_LINKING_FIELDS, f.missingLinkingRecordsLinkFieldTypeId(), f.missingLinkingRecordsLink(), f.missingLinkingRecordsValueFieldTypeId());
        }
        return new ErroredFieldGenericResponse(fail.text(), resolveType(fail));
    }

    private static FailedResultType resolveType(@NonNull FailedResult fail) {
        // Checks run top to bottom and the first match decides, so if a fail is an instance of
        // several listed types, moving a line changes the reported type. For example, a fail that
        // is both an AbsentValueFail and an EmptyValueFail reports ABSENT_VALUE. Several names
        // differ from their codes, e.g. EmptyMatchFail gives EMPTY_SWITCH and FalseCaseEvaluation
        // gives FAILED_CASE.
        if (fail instanceof UnsatisfiedCoalesceFail) return FailedResultType.UNSATISFIED_COALESCE;
        if (fail instanceof EmptyMatchFail) return FailedResultType.EMPTY_SWITCH;
        if (fail instanceof FalseCaseEvaluation) return FailedResultType.FAILED_CASE;
        if (fail instanceof AbsentLinkFail) return FailedResultType.ABSENT_LINK;
        if (fail instanceof AbsentOriginFail) return FailedResultType.ABSENT_ORIGIN;
        if (fail instanceof AbsentValueFail) return FailedResultType.ABSENT_VALUE;
        if (fail instanceof NotAScalarFail) return FailedResultType.NOT_A_SCALAR;
        if (fail instanceof NotAVectorFail) return FailedResultType.NOT_A_VECTOR;
        if (fail instanceof EmptyValueFail) return FailedResultType.NO_VALUE;
        if (fail instanceof EmptyLinkFail) return FailedResultType.NO_LINK;
        if (fail instanceof EmptyOriginFail) return FailedResultType.NO_ORIGIN;
        if (fail instanceof IncorrectTypeFail) return FailedResultType.INCORRECT_TYPE;
        if (fail instanceof NestedAbsentDataFail) return FailedResultType.NESTED_ABSENT_FAIL;
        if (fail instanceof MultiAbsentDataFail) return FailedResultType.MULTI_ABSENT_FAIL;
        if (fail instanceof MultiNonAbsentFailFail) return FailedResultType.MULTI_FAIL;
        if (fail instanceof ArithmeticFail) return FailedResultType.ARITHMETIC_FAIL;
        // Fail types without a branch above fall back to this value.
        return FailedResultType.UNKNOWN;
    }
}
