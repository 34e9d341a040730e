/*
 * Turns a batch of reminder rows into domain reminders by first loading every referenced loan in
 * one batch through the injected loader. It then maps each row to a reminder carrying its loan and
 * the type looked up by its stored number.
 */
package cz.sollania.portaro.loan.reminder;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.BatchFiller;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;

import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class LoanReminderFromEntityConverter implements Converter<List<? extends LoanReminderEntity>, List<LoanReminder>> {

    @NonNull
    private final AllByIdsLoadable<Loan, LoanId> loanLoader;

    @Override
    public List<LoanReminder> convert(@NonNull List<? extends LoanReminderEntity> entities) {
        // Each loan id is built from the row id, because reminder rows are keyed by the loan
        // column fk_vypuc.
        Map<? extends LoanReminderEntity, @NonNull Loan> entityToLoanMap = BatchFiller.of(this.loanLoader).load(entities, (entity) -> {
            return LoanId.ofActive(entity.getId());
        });
        return ListUtil.convert(entities, (entity) -> {
            // The stored reminder number picks the type from the codebook, so number 2 gives
            // TYPE2.
            return new LoanReminder(entity.getId(), (LoanReminderType) LoanReminderType.CODEBOOK.getById(entity.getNumber()), (Loan)entityToLoanMap.get(entity), entity.getGenerationDate(), entity.getSentDate());
        });
    }

}
