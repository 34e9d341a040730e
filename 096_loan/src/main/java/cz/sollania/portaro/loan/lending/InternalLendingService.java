/*
 * Lends an exemplar by writing the loan record directly, and passes external commands to the
 * injected external service. For an internal command it gathers data through the converter and
 * checks the loan category. It then resolves lendability and the loan period from the reader
 * category, loan category and department, and computes the due date. Next it either updates the
 * reader's waiting loan or creates a new loan entity, saves it and reloads it as a Loan for the
 * result. Rejections are thrown as NotLendableException carrying a message-coded text.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanEntity;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.InternalLendingResult;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.loan.resolving.LoanRuleValueResolver;

import java.time.Instant;
import java.time.ZonedDateTime;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Pujceni exemplare primo v databazi (bez appserveru): vypujcni doba a pujcitelnost podle pravidel
 * vypujcek (kategorie ctenare, vypujcni kategorie, oddeleni). Cekajici vypujcka ctenare na dokument
 * se pujcenim realizuje, jinak vznikne nova. Externi pujceni resi predany appserverovy servis.
 */
@RequiredArgsConstructor
public class InternalLendingService implements LendingService {

    @NonNull private final CommandToLendingDataConverter commandToLendingDataConverter;
    @NonNull private final ContextualProvider<Department, @NonNull Integer> loanIdGenerator;
    @NonNull private final IdAndIdsLoadable<Loan, LoanId> loanLoader;
    @NonNull private final IdAndIdsLoadable<LoanEntity, Integer> loanEntityLoader;
    @NonNull private final Saver<LoanEntity, LoanEntity> loanEntitySaver;
    @NonNull private final LoanRuleValueResolver<Boolean> loanLendableResolver;
    @NonNull private final LoanRuleValueResolver<Integer> loanPeriodDaysResolver;
    @NonNull private final LendingService externalLendingService;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // Non-internal commands skip every check below.
        if (!(command instanceof InternalLendingCommand internal)) {
            return externalLendingService.lend(command);
        }
        var data = commandToLendingDataConverter.convert(internal);
        // Checked first because both resolvers below take the loan category as input.
        if (data.loanCategory() == null) {
            throw new NotLendableException(Texts.ofMessageCoded("loan.ExemplarNemaVypujcniKategorii"));
        }
        // A null from the resolver counts as not lendable. A forced command (forced TRUE) passes
        // this check, but a missing loan period still stops it.
        boolean lendable = Boolean.TRUE.equals(loanLendableResolver.resolve(data.readerCategory(), data.loanCategory(), data.department()));
        if (!lendable && !Boolean.TRUE.equals(internal.forced())) {
            throw new NotLendableException(Texts.ofMessageCoded("loan.KategorieVypujckyACtenareZakazujePujceni"));
        }
        Integer loanPeriodDays = loanPeriodDaysResolver.resolve(data.readerCategory(), data.loanCategory(), data.department());
        if (loanPeriodDays == null) {
            throw new NotLendableException(Texts.ofMessageCoded("loan.NeniUrcenaVypujcniDoba"));
        }
        // The due date is now in the Czech time zone plus the resolved number of days. Days are
        // counted in that zone, so 10:00 local time plus 14 days gives 10:00 local time, even
        // across a daylight-saving change.
        Instant dueDate = ZonedDateTime.now(CoreConstants.CZECH_TIME_ZONE_ID).plusDays(loanPeriodDays).toInstant();

        // With a waiting loan, its stored entity is loaded and reused so that this lending fulfils
        // it. Otherwise a new entity takes an id from the department's generator, together with
        // the record, exemplar, lender, department and the state LENT.
        LoanEntity entity = data.waitingLoan()
                .map(waiting -> loanEntityLoader.getById(waiting.getLoanRealizationId()))
                .orElseGet(() -> new LoanEntity(loanIdGenerator.getOn(data.department()), internal.exemplar().getRecordId(), internal.exemplar().getId(),
                        internal.lender().getId(), data.department().getId(), LoanState.LENT.toCisReze(), null, dueDate, data.department().getId(), null));
        // These fields are set on both paths. A reused waiting entity may have no exemplar, a
        // waiting state or old dates, and all of these are overwritten here.
        entity.setExemplarId(internal.exemplar().getId());
        entity.setState(LoanState.LENT.toCisReze());
        entity.setLendDate(Instant.now());
        entity.setEndDate(dueDate);
        entity.setLastChangeDepartmentId(data.department().getId());
        // The entity returned by the saver supplies the id used to reload the loan.
        LoanEntity saved = loanEntitySaver.save(entity);

        // Reloads the loan as active to get the document and other derived data. The result takes
        // the computed due date rather than reading it back from the loan.
        Loan loan = loanLoader.getById(LoanId.ofActive(saved.getId()));
        return new InternalLendingResult(loan, internal.lender(), loan.getDocument().getText(), dueDate);
    }

    /**
     * Carries a localized Text for the user alongside a fixed technical message.
     */
    @Getter
    public static class NotLendableException extends RuntimeException implements UserFriendlyException {

        @NonNull private final Text text;

        public NotLendableException(@NonNull Text text) {
            super("Exemplar cannot be lent to the reader");
            this.text = text;
        }
    }
}
