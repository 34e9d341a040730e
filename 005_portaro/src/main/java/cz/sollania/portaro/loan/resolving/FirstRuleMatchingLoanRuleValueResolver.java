/*
 * Resolves one kind of loan-rule value by walking the rules in the order the provider returns
 * them. It keeps only rules matching the reader category, loan category and department, and takes
 * the first one whose extracted value is non-null.
 */
package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Hodnota z prvniho (podle poradi) odpovidajiciho pravidla, ktere ji urcuje.
 */
@RequiredArgsConstructor
public class FirstRuleMatchingLoanRuleValueResolver<T> implements LoanRuleValueResolver<T> {

    @NonNull
    private final AllValuesProvider<LoanRule<LoanRuleGroupedValue>> sortedRulesProvider;

    /**
     * Selects which part of the grouped rule value this resolver answers for, for example the loan
     * period.
     */
    @NonNull
    private final Function<LoanRuleGroupedValue, @Nullable T> valueGetter;

    @Override
    public @Nullable T resolve(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory, @NonNull Department department) {
        // A matching rule that leaves this value unset is skipped, so a later rule can still
        // supply it; with no rules or no match the result is null.
        return sortedRulesProvider.getAll().stream()
                .filter(rule -> rule.matches(readerCategory, loanCategory, department))
                .map(rule -> valueGetter.apply(rule.value()))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
}
