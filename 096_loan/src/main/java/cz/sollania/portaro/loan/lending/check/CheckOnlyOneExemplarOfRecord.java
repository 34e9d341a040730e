/*
 * Looks, for internal lendings, for other exemplars of the same record already lent to the lender
 * within the departments the current authentication can reach. If any are found and the ban
 * setting is on, a lender without the librarian role is refused outright. Otherwise, when the
 * warning setting is on and the command does not ignore it yet, a warning exception carries a
 * continuation that lets the lending be sent again with the ignoring flag set. When neither
 * setting applies, the search is skipped entirely.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanConstants;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.lending.LendingRequest;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.user.UserLoader;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Ctenar, ktery uz ma vypujceny jiny exemplar tehoz titulu: ctenari bez role knihovnika je to
 * (se zapnutym nastavenim) zakazano, jinak (se zapnutym varovanim) se varuje, dokud prikaz varovani
 * neignoruje.
 */
@RequiredArgsConstructor
public class CheckOnlyOneExemplarOfRecord implements CommandInterceptor<LendingCommand> {

    /**
     * Compared literally against the roles of the loaded lender.
     */
    public static final String LIBRARIAN_ROLE = "ROLE_LIBRARIAN";

    @NonNull private final UserLoader userLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Loan> loanSearchLoader;
    @NonNull private final AuthContextualDepartmentsLoader loanAuthContextualDepartmentsLoader;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> maxOneByNonLibrarianEnabledProvider;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> warnEnabledProvider;

    @Override
    public void check(@NonNull LendingCommand command) {
        if (!(command instanceof InternalLendingCommand internal)) {
            return;
        }
        // Both switches are resolved on the command's department context.
        boolean maxOneEnabled = maxOneByNonLibrarianEnabledProvider.getOn(internal.ctx());
        // Setting the ignore flag on the command turns off only the warning, not the ban for
        // lenders without the librarian role.
        boolean warnEnabled = warnEnabledProvider.getOn(internal.ctx()) && !Boolean.TRUE.equals(internal.ignoreReaderHasTitleCurrentlyLoaned());
        // With both switches off, the loan search is avoided.
        if (!maxOneEnabled && !warnEnabled) {
            return;
        }
        // Searches all pages for this lender's loans in state LENT on the exemplar's record,
        // limited to the departments loaded for the current authentication and context. The
        // exemplar being lent is then filtered out, while loans with no exemplar are kept.
        List<Loan> lentOfSameRecord = loanSearchLoader.getContent(RangePaging.forAll(), p -> {
            p.set(LoanConstants.SearchParams.LENDER, List.of(internal.lender()));
            p.set(LoanConstants.SearchParams.LOAN_STATE, List.of(LoanState.LENT));
            p.set(RecordConstants.SearchParams.RECORD, List.of(internal.exemplar().getRecordId()));
            p.set(CoreSearchParams.DEPARTMENT, loanAuthContextualDepartmentsLoader.getAll(internal.currentAuth(), internal.ctx()));
        }).stream()
                .filter(loan -> loan.getExemplar() == null || !Objects.equals(loan.getExemplar().getId(), internal.exemplar().getId()))
                .toList();
        // For example, a reader who has exemplar 7 of a record and asks for exemplar 8 gets a
        // non-empty list. Asking for exemplar 7 again leaves the list empty and passes.
        if (lentOfSameRecord.isEmpty()) {
            return;
        }
        // The ban needs the setting on and a lender whose roles lack ROLE_LIBRARIAN. A librarian
        // falls through to the warning when the warning is enabled.
        if (maxOneEnabled && !userLoader.getUser(internal.lender()).getRole().contains(LIBRARIAN_ROLE)) {
            throw new ReaderHasTitleCurrentlyLoanedException(Texts.ofMessageCoded("loan.CtenarMaTitulVypujcenyNelzePujcitDalsi"));
        }
        if (warnEnabled) {
            // the warning offers the desk to confirm it: the lending is sent again with the ignoring field on
            throw new ReaderHasTitleCurrentlyLoanedException(Texts.ofMessageCoded("loan.CtenarMaTitulVypujceny"), LendingRequest.Fields.ignoreReaderHasTitleCurrentlyLoaned);
        }
    }

    /**
     * Thrown both as a ban and as a warning; the two forms differ only in their text and in
     * whether an ignoring field is set.
     */
    @Getter
    public static class ReaderHasTitleCurrentlyLoanedException extends RuntimeException implements UserFriendlyException, AdditionalFieldsException {

        @NonNull private final Text text;

        /** Priznak, kterym se varovani potvrdi; u zakazu zadny. */
        private final String ignoringField;

        /**
         * Ban form: with no ignoring field, getAdditionalFields returns an empty map.
         */
        public ReaderHasTitleCurrentlyLoanedException(@NonNull Text text) {
            this(text, null);
        }

        public ReaderHasTitleCurrentlyLoanedException(@NonNull Text text, String ignoringField) {
            super("Reader has an exemplar of the same record currently loaned");
            this.text = text;
            this.ignoringField = ignoringField;
        }

        /**
         * Only the warning form exposes a continuation, under the key continuation. It pairs the
         * warning text with the field whose enabling lets the next attempt pass the warning.
         */
        @Override
        public Map<String, Object> getAdditionalFields() {
            return ignoringField == null ? Map.of() : Map.of("continuation", new FieldEnablingExceptionContinuation(text, ignoringField));
        }
    }
}
