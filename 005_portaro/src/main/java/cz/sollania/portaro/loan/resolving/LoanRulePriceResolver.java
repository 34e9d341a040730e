/*
 * Wraps another price resolver so callers always get a price: a null from the delegate becomes a
 * zero price in the currency the provider gives.
 */
package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Poplatek za vypujcku podle pravidel; bez pravidla s poplatkem je vypujcka zdarma (v defaultni mene).
 */
@RequiredArgsConstructor
public class LoanRulePriceResolver implements LoanRuleValueResolver<@NonNull Price> {

    @NonNull
    private final LoanRuleValueResolver<Price> delegate;

    @NonNull
    private final Provider<@NonNull Currency> defaultCurrencyProvider;

    @Override
    public @NonNull Price resolve(@NonNull ReaderCategory readerCategory, @NonNull LoanCategory loanCategory, @NonNull Department department) {
        Price price = delegate.resolve(readerCategory, loanCategory, department);
        // The currency is fetched from the provider on each call that finds no price, not cached
        // here. For example, when no matching rule sets a price, the result is 0 in the default
        // currency.
        return price != null ? price : new Price(BigDecimal.ZERO, defaultCurrencyProvider.get());
    }
}
