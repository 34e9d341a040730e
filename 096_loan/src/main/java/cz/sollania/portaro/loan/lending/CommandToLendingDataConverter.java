/*
 * Gathers what an internal lending needs to be decided and recorded. It loads the lender, takes
 * the reader category of the reader account that fits the lending department, takes the exemplar's
 * loan category and, when the command asks for it, finds the reader's waiting loan that this
 * lending would fulfil. InternalLendingService reads the resulting LendingData to resolve the
 * lending rules and to choose between reusing a waiting loan and creating a new one.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.loancategory.LoanCategory;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Doplni k prikazu interniho pujceni ctenare, jeho kategorii, vypujcni kategorii exemplare a
 * pripadnou cekajici (pripravenou) vypujcku tehoz dokumentu, kterou pujceni realizuje.
 */
@RequiredArgsConstructor
public class CommandToLendingDataConverter implements Converter<InternalLendingCommand, CommandToLendingDataConverter.LendingData> {

    @NonNull private final UserLoader userLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;

    @Override
    public LendingData convert(@NonNull InternalLendingCommand command) {
        // The command holds only a lender reference; the full user is loaded to reach its reader
        // accounts.
        User lender = userLoader.getUser(command.lender());
        // Prefers the reader account of the command's department and otherwise takes the first
        // account. A user with no reader account gets IllegalStateException. For example, with
        // accounts at departments A and B, a command for B picks B's account and a command for C
        // picks A's.
        ReaderRole readerAccount = lender.getReaderAccounts().stream()
                .filter(account -> account.getDepartment().equals(command.department()))
                .findFirst()
                .or(() -> lender.getReaderAccounts().stream().findFirst())
                .orElseThrow(() -> new IllegalStateException("User %s has no reader account".formatted(lender.getId())));
        Exemplar exemplar = command.exemplar();

        Loan waitingLoan = null;
        // Waiting loans are searched only when realizeWaitingLoan is TRUE; null or FALSE leaves
        // waitingLoan empty.
        if (Boolean.TRUE.equals(command.realizeWaitingLoan())) {
            // Searches all pages for this lender's loans in any waiting state on the exemplar's
            // record.
            List<Loan> waitingLoans = loanSearchLoader.getContent(RangePaging.forAll(), p -> {
                p.set(LoanConstants.SearchParams.LENDER, List.of(command.lender()));
                p.set(LoanConstants.SearchParams.LOAN_STATE, LoanState.allWaiting());
                p.set(RecordConstants.SearchParams.RECORD, List.of(exemplar.getRecordId()));
            });
            // A waiting loan qualifies when it has no exemplar yet or is bound to this exact
            // exemplar; the first one that qualifies, in search order, wins.
            waitingLoan = waitingLoans.stream()
                    .filter(loan -> loan.getExemplar() == null || Objects.equals(loan.getExemplar().getId(), exemplar.getId()))
                    .findFirst()
                    .orElse(null);
        }
        // loanCategory may be null here; InternalLendingService rejects that case before resolving
        // any rule.
        return new LendingData(command, lender, readerAccount.getReaderCategory(), exemplar.getLoanCategory(), command.department(), Optional.ofNullable(waitingLoan));
    }

    /**
     * @param waitingLoan cekajici vypujcka ctenare na tento dokument, ktera se pujcenim realizuje
     */
    public record LendingData(
            @NonNull InternalLendingCommand command,
            @NonNull User lender,
            @NonNull ReaderCategory readerCategory,
            @Nullable LoanCategory loanCategory,
            @NonNull Department department,
            @NonNull Optional<Loan> waitingLoan
    ) {
    }
}
