/*
 * Holds the outcome of evaluating a formula: either a FieldValue success or a FailedResult, never
 * both and never neither, as the compact constructor checks. Functions chain steps with andThen
 * and andThenCompute, which run the next step only on success and otherwise pass the failure on,
 * retyped by castedFailed. result, wrap and the static result factory convert to and from the
 * shared FormulaResult type. ensureOf checks a success against an expected type and turns a
 * mismatch into a failure.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.FormulaResult;
import cz.sollania.portaro.record.detail.value.IncorrectTypeFail;
import cz.sollania.portaro.record.detail.value.NotAScalarFail;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;

import java.lang.reflect.ParameterizedType;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.util.Assert;

public record FormulaEvaluation<SUCCESS extends FieldValue<?, ?>>(
        @Nullable SUCCESS success,
        @Nullable FailedResult fail
) {
    public FormulaEvaluation {
        // If both parts are null or both are set, this throws IllegalStateException, so exactly
        // one of isSuccess and isFailure is true for every instance.
        Assert.state((success != null && fail == null)
                             || (success == null && fail != null), "Exactly one of result or fail must be set");
    }

    public static <T extends FieldValue<?, ?>> FormulaEvaluation<T> result(FormulaResult result) {
        // A FailedResult becomes a failure and any FieldValue becomes a success. The cast to T is
        // unchecked, so a value of the wrong kind shows up only when a caller uses it.
        return switch (result) {
            case FailedResult failedResult -> failure(failedResult);
            case FieldValue<?, ?> fieldValue -> success((T) fieldValue);
        };
    }

    public static <T extends FieldValue<?, ?>> FormulaEvaluation<T> success(T result) {
        return new FormulaEvaluation<>(result, null);
    }

    public static <T extends FieldValue<?, ?>> FormulaEvaluation<T> failure(FailedResult error) {
        return new FormulaEvaluation<>(null, error);
    }

    public boolean isSuccess() {
        return success != null;
    }

    public boolean isFailure() {
        return fail != null;
    }

    public @NonNull SUCCESS existingSuccess() {
        // Throws IllegalStateException on a failure, so callers check isSuccess first, as Format
        // does.
        Assert.state(isSuccess(), () -> "Cannot get result because evaluation is failure");
        return success;
    }

    public FailedResult existingFail() {
        Assert.state(isFailure(), () -> "Cannot get result because evaluation is success");
        return fail;
    }

    /**
     * Returns false on a success instead of throwing, unlike existingFail and existingFailOf.
     */
    public boolean isFailOf(Class<? extends FailedResult> expectedType) {
        if (isFailure()) {
            return expectedType.isInstance(this.fail);
        }
        return false;
    }

    public <F extends FailedResult> F existingFailOf(Class<F> expectedType) {
        FailedResult failedResult = existingFail();
        return ObjectUtil.cast(failedResult, expectedType, () -> "Failed result is not of expected type: " + expectedType.getSimpleName() + " but " + failedResult.getClass().getSimpleName());
    }

    public FormulaResult result() {
        // Exactly one of the two is non-null, so this returns whichever is set.
        return ObjectUtil.firstNotNull(success, fail);
    }

    public FormulaEvaluation<SUCCESS> wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // The wrapped FormulaResult is sorted into a success or a failure again by the result
        // factory.
        return result(result().wrap(wrapperNode, nestedNode));
    }

    public <OTHER_TYPE extends FieldValue<?, ?>> FormulaEvaluation<OTHER_TYPE> castedFailed() {
        // Only the failure is carried over, and the type parameter is free, so a failed evaluation
        // of one value type can be returned where another is expected. It throws when called on a
        // success.
        return FormulaEvaluation.failure(existingFail());
    }

    public FormulaEvaluation<SUCCESS> ensureOf(@NonNull Class<SUCCESS> expectedType, Formula<SUCCESS> operand) {
        Objects.requireNonNull(expectedType, "expectedType is marked non-null but is null");

        // Failures are returned unchanged, so a type check never hides an earlier failure.
        if (isFailure()) {
            return this;
        }

        SUCCESS success = this.existingSuccess();

        if (expectedType.isInstance(success)) {
            return this;
        }

        // An exact type match has already returned above. Here a VectorFieldValue given where a
        // scalar class is expected yields NotAScalarFail; any other mismatch falls through to
        // IncorrectTypeFail.
        if (ScalarFieldValue.class.isAssignableFrom(expectedType) && success instanceof VectorFieldValue) {
            return failure(NotAScalarFail.of(operand));
        }

        return failure(IncorrectTypeFail.of(operand, expectedType, success.getClass()));
    }

    public FormulaEvaluation<SUCCESS> ensureOf(@NonNull ParameterizedTypeReference<SUCCESS> expectedType) {
        Objects.requireNonNull(expectedType, "expectedType is marked non-null but is null");

        if (isFailure()) {
            return castedFailed();
        }

        var type = expectedType.getType();

        // Only the raw class of the parameterized type is checked against the success value; the
        // type arguments are not compared.
        if (type instanceof ParameterizedType pt && (pt.getRawType() instanceof Class<?> clazz && clazz.isInstance(existingSuccess()))) {
            return this;
        }

        throw new UnsupportedOperationException("Not yet implemented: ensureType " + expectedType.getType());
    }

    public <NEW_SUCCESS extends FieldValue<SCALAR, VALUE>, SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE> FormulaEvaluation<NEW_SUCCESS> andThen(Function<SUCCESS, FormulaEvaluation<NEW_SUCCESS>> mapper) {
        if (isFailure()) {
            return castedFailed();
        }

        return mapper.apply(existingSuccess());
    }

    public <NEW_SUCCESS extends FieldValue<SCALAR, VALUE>, SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE> FormulaEvaluation<NEW_SUCCESS> andThenCompute(Function<SUCCESS, NEW_SUCCESS> mapper) {
        // Wraps the mapper's plain value in a success, for steps that cannot fail, such as
        // DateFormat.compute.
        return andThen(success -> {
            NEW_SUCCESS convertedSuccess = mapper.apply(success);
            return FormulaEvaluation.success(convertedSuccess);
        });
    }

    @Override
    public String toString() {
        return "FormulaEval{" + result() + "}";
    }
}
