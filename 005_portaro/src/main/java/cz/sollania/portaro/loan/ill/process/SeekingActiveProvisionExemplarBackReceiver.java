/*
 * Handles the supplier getting the item back: the loan of the active provision is returned through
 * ReturningService, then the provider receive date is stamped and the seeking saved. The return
 * comes first, so if it throws, no receive date is written. The returning result goes back to the
 * caller.
 */
package cz.sollania.portaro.loan.ill.process;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.ill.Seeking;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.returning.ReturningService;

import java.time.Instant;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Dodavatel přijal exemplář zpět: vrátí se výpůjčka dokumentu žádající knihovně a zapíše se datum přijetí.
 */
@RequiredArgsConstructor
public class SeekingActiveProvisionExemplarBackReceiver implements Function<@NonNull SeekingActiveProvisionExemplarReceiveBackCommand, @NonNull ReturningResult> {

    @NonNull private final Saver<Seeking, Seeking> seekingSaver;
    @NonNull private final ByIdLoadable<Loan, LoanId> loanLoader;
    @NonNull private final ReturningService returningService;

    @Override
    public @NonNull ReturningResult apply(@NonNull SeekingActiveProvisionExemplarReceiveBackCommand command) {
        // Fails with a message naming the seeking when the active provision has no loan id, before
        // anything is loaded or changed.
        Integer loanId = Objects.requireNonNull(command.seeking().getExistingActiveProvision().loanId(), () -> "Seeking %s has no loan of its document".formatted(command.seeking().getId()));
        // The stored loan id is wrapped with LoanId.ofActive before loading.
        Loan loan = loanLoader.getById(LoanId.ofActive(loanId));
        // The return uses the seeking's known department, the command's department and
        // authentication, and a fixed set of return flags and count, the same set the back sender
        // passes.
        ReturningResult result = returningService.returnLoan(new LoanReturnCommand(loan, command.seeking().knownDepartment(), command.ctx(), command.currentAuth(), 1,
                false, false, false, false, false, true, false, false, false, false, false, false));
        command.seeking().touchActiveProvision(provision -> provision.withProviderReceiveDate(Instant.now()));
        // Saving after the return keeps the stored receive date from appearing unless the loan was
        // actually returned.
        seekingSaver.save(command.seeking());
        return result;
    }
}
