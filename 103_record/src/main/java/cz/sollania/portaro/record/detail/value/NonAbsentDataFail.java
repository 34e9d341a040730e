/*
 * Sealed type for failed results not caused by absent data; only the ten listed types may
 * implement it.
 */
package cz.sollania.portaro.record.detail.value;

public sealed interface NonAbsentDataFail extends FailedResult permits
    ArithmeticFail,
    EmptyDataFail,
    EmptyMatchFail,
    FalseCaseEvaluation,
    IncorrectTypeFail,
    MultiNonAbsentFailFail,
    NotAScalarFail,
    NotAVectorFail,
    UnknownFail,
    UnsatisfiedCoalesceFail { }
