/*
 * Stops a command when its exemplar is held under a loan that belongs to a user other than the one
 * the command is for. Two getters, one for the user and one for the exemplar, adapt the check to
 * any command type. The factories build these getters for lending, where the command names both,
 * and for noticing the lender of a waiting loan, where both come from that loan. The holding loan
 * is looked up through ExemplarHolderService as a batch of one exemplar.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.availability.ExemplarHolderService;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Exemplar nesmi drzet (mit vypujceny nebo pripraveny) jiny ctenar.
 */
@RequiredArgsConstructor
public class CheckExemplarIsFree<COMMAND> implements CommandInterceptor<COMMAND> {

    @NonNull private final ExemplarHolderService exemplarHolderService;
    /**
     * Both getters are applied in check on each call. The exemplar getter may return null, and
     * then the check is skipped.
     */
    @NonNull private final Function<COMMAND, @NonNull BasicUser> userGetter;
    @NonNull private final Function<COMMAND, @Nullable Exemplar> exemplarGetter;

    public static <COMMAND> CheckExemplarIsFree<COMMAND> forLoan(@NonNull ExemplarHolderService exemplarHolderService,
                                                                 @NonNull Function<COMMAND, @NonNull BasicUser> lenderGetter,
                                                                 @NonNull Function<COMMAND, @NonNull Exemplar> exemplarGetter) {
        // The lending getter is declared non-null; the method reference adapts it to the nullable
        // field type.
        return new CheckExemplarIsFree<>(exemplarHolderService, lenderGetter, exemplarGetter::apply);
    }

    /**
     * Pro oznameni o pripravenosti cekajici vypujcky: jeji exemplar nesmi drzet jiny ctenar.
     */
    public static <COMMAND> CheckExemplarIsFree<COMMAND> forNoticingLender(@NonNull ExemplarHolderService exemplarHolderService,
                                                                           @NonNull Function<COMMAND, @NonNull Loan> waitingLoanGetter) {
        // Each getter calls waitingLoanGetter again. A waiting loan with no assigned exemplar
        // yields null and therefore passes the check.
        return new CheckExemplarIsFree<>(exemplarHolderService, command -> waitingLoanGetter.apply(command).getUser(), command -> waitingLoanGetter.apply(command).getExemplar());
    }

    @Override
    public void check(@NonNull COMMAND command) {
        Exemplar exemplar = exemplarGetter.apply(command);
        // With no exemplar there is nothing that could be held, so the command passes.
        if (exemplar == null) {
            return;
        }
        // Asks for the holding loans of a one-element id list and takes this exemplar's entry. A
        // missing entry means no one holds the exemplar.
        Loan holdingLoan = exemplarHolderService.batchFindHoldingLoans(List.of(exemplar.getId())).get(exemplar.getId());
        // Passes when the holder is the command's own user, for example the reader collecting an
        // exemplar prepared for them. Only a holder with a different user id makes it throw.
        if (holdingLoan != null && !Objects.equals(holdingLoan.getUser().getId(), userGetter.apply(command).getId())) {
            throw new ExemplarIsHeldByAnotherUserException(exemplar);
        }
    }

    /**
     * The technical message includes the exemplar id, while the user-facing text is the same
     * message code for every exemplar.
     */
    @Getter
    public static class ExemplarIsHeldByAnotherUserException extends RuntimeException implements UserFriendlyException {

        @NonNull private final Text text = Texts.ofMessageCoded("loan.ExemplarDrziJinyCtenar");

        public ExemplarIsHeldByAnotherUserException(@NonNull Exemplar exemplar) {
            super("Exemplar %s is held by another user".formatted(exemplar.getId()));
        }
    }
}
