/*
 * Converts loan rule entities into LoanRule objects one by one, keeping the list order. Each rule
 * gets a grouped value of lendability, loan period and an optional price. Its reader and loan
 * categories are resolved by id through the loaders.
 */
package cz.sollania.portaro.loan.resolving;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.role.reader.ReaderCategory;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Radky tabulky vypuc_rule na pravidla vypujcek; poplatek je v defaultni mene.
 */
@RequiredArgsConstructor
public class EntitiesToLoanRulesConverter implements Converter<List<? extends LoanRuleEntity>, List<LoanRule<LoanRuleGroupedValue>>> {

    @NonNull
    private final ByIdLoadable<ReaderCategory, String> readerCategoryLoader;

    @NonNull
    private final ByIdLoadable<LoanCategory, String> loanCategoryLoader;

    /**
     * Queried once for each entity that has a loan price.
     */
    @NonNull
    private final Provider<@NonNull Currency> defaultCurrencyProvider;

    @Override
    public List<LoanRule<LoanRuleGroupedValue>> convert(@NonNull List<? extends LoanRuleEntity> entities) {
        return entities.stream()
                .map(this::convert)
                .toList();
    }

    private LoanRule<LoanRuleGroupedValue> convert(LoanRuleEntity entity) {
        // A null loan price stays null; any other price is expressed in the currency the provider
        // returns at conversion time.
        var value = new LoanRuleGroupedValue(
                entity.getLendable(),
                entity.getLoanPeriodDays(),
                entity.getLoanPrice() == null ? null : new Price(entity.getLoanPrice(), defaultCurrencyProvider.get())
        );
        // Only Boolean.TRUE counts as match-always, so null means false. Null category ids give
        // null categories without calling the loaders, and the department id is passed through
        // without being resolved.
        return new LoanRule<>(
                entity.getId(),
                entity.getOrder(),
                Boolean.TRUE.equals(entity.getMatchAlways()),
                entity.getReaderCategoryId() == null ? null : readerCategoryLoader.getById(entity.getReaderCategoryId()),
                entity.getLoanCategoryId() == null ? null : loanCategoryLoader.getById(entity.getLoanCategoryId()),
                entity.getDepartmentId(),
                value
        );
    }
}
