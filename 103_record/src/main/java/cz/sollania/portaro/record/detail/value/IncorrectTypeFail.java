/*
 * Failure recording that a formula operand had a different Java type from the one expected.
 * Wrapping replaces only the text and keeps both types, and equality ignores text and actual type.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record IncorrectTypeFail(
        @NonNull Text text,
        @NonNull Class<?> expectedType,
        @NonNull Class<?> actualType
) implements NonAbsentDataFail {

    /**
     * The operand is accepted but not stored or read; only the given text and the two types end up
     * in the record.
     */
    @NonNull
    public static IncorrectTypeFail of(
      @NonNull final Text text,
      final Formula<?> operand,
      final Class<?> expectedType,
      final Class<?> actualType
    ) {
        return new IncorrectTypeFail(text, expectedType, actualType);
    }

    @NonNull
    public static IncorrectTypeFail of(
            final Formula<?> operand,
            final Class<?> expectedType,
            final Class<?> actualType) {

        // Example: expected String, actual Integer and an operand printing as X give the text
        // "Expected type String but actual Integer in X".
        return new IncorrectTypeFail(
          Texts.ofNative("Expected type " + expectedType.getSimpleName() + " but actual " +
            actualType.getSimpleName() + " in " + operand),
          expectedType, actualType);
    }

    @Override
    public FormulaResult wrap(final RecordDatableId wrapperNode, final RecordDatableId nestedNode) {
      // Returns a copy whose text is the default wrapped text, with both types carried over
      // unchanged.
      return withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(final Object o) {
        // Two fails are equal when they expect the same type, even if their text or actual type
        // differ; hashCode uses the same field so the two stay consistent.
        return (this == o) || ((o instanceof IncorrectTypeFail that) && expectedType.equals(that.expectedType));
    }

    @Override
    public int hashCode() {
        return expectedType.hashCode();
    }

    @Override
    public String toString() {
        return "IncorrectType(" +
          actualType.getSimpleName() +
          ", expected " +
          expectedType.getSimpleName() +
          ")";
    }
}
