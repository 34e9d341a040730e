/*
 * A failure result whose text is built from a map of coalesce operand formulas to the empty-data
 * failures they produced. Like the other failures, it can be wrapped, which keeps the type and
 * replaces the text with one derived from the wrapper and nested node ids.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.With;

@With
public record UnsatisfiedCoalesceFail(
        @NonNull
        Text text
) implements NonAbsentDataFail {

    @NonNull
    public static UnsatisfiedCoalesceFail of(Map<Formula<?>, EmptyDataFail> failedOperandResults) {
        // Example: a map {A -> f1, B -> f2} gives "No values of coalesce A = f1, B = f2", using
        // each key's and value's toString. Entries follow the map's iteration order, and an empty
        // map leaves nothing after the prefix.
        return new UnsatisfiedCoalesceFail(Texts.ofNative("No values of coalesce " + generateReport(failedOperandResults)));
    }

    private static String generateReport(Map<Formula<?>, EmptyDataFail> failedOperandResults) {
        return failedOperandResults.entrySet().stream()
                .map(entry -> entry.getKey() + " = " + entry.getValue())
                .collect(Collectors.joining(", "));
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        return withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object obj) {
        // As in UnknownFail, the text plays no part here: all instances are equal and share one
        // constant hash.
        return obj instanceof UnsatisfiedCoalesceFail;
    }

    @Override
    public int hashCode() {
        return 6314813;
    }

    @Override
    public String toString() {
        return "EmptyCoalesce";
    }

}
