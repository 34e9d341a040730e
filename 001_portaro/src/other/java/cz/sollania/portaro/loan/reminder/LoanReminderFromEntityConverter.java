/*
 * Turns reminder entities into reminders. All their loans are loaded in one batch call instead of
 * once per entity. Each reminder is then built in the input order from the entity's id, its type
 * looked up by number, its batch-loaded loan, and its generation and sent dates.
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

    @NonNull private final AllByIdsLoadable<Loan, LoanId> loanLoader;

    @Override
    public List<LoanReminder> convert(@NonNull List<? extends LoanReminderEntity> entities) {
        // Each entity's own id is wrapped as the LoanId used to find its loan.
        Map<? extends LoanReminderEntity, Loan> entityToLoanMap = BatchFiller.of(loanLoader).load(entities, x -> new LoanId(x.getId()));
        // Map.get gives null for an entity whose loan is not in the batch result, so that reminder
        // gets a null loan.
        return ListUtil.convert(entities, reminderEntity ->  new LoanReminder(
                reminderEntity.getId(),
                LoanReminderType.CODEBOOK.getById(reminderEntity.getNumber()),
                entityToLoanMap.get(reminderEntity),
                reminderEntity.getGenerationDate(),
                reminderEntity.getSentDate()));
    }
}
