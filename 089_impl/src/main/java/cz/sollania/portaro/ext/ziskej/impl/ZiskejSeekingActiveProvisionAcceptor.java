/*
 * Accepts a seeking's active provision locally and then on Ziskej. accept first runs the standard
 * local acceptor, then reads the subticket id from the active provision. It passes control to
 * performZiskejAccept, which picks the Ziskej accept call by the type of the command's accept
 * condition. Both steps share one Spring transaction, so under Spring's default rule an unchecked
 * exception from the remote step also rolls back the local acceptance.
 */
package cz.sollania.portaro.ext.ziskej.impl;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.ziskej.ContextualZiskejClient;
import cz.sollania.portaro.loan.ill.AnotherEditionAcceptCondition;
import cz.sollania.portaro.loan.ill.HigherFeeAcceptCondition;
import cz.sollania.portaro.loan.ill.InPlaceOnlyAcceptCondition;
import cz.sollania.portaro.loan.ill.LaterSendDateAcceptCondition;
import cz.sollania.portaro.loan.ill.ShorterLoanPeriodAcceptCondition;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptCommand;
import cz.sollania.portaro.loan.ill.process.SeekingActiveProvisionAcceptor;

import java.time.ZoneId;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
public class ZiskejSeekingActiveProvisionAcceptor implements Consumer<@NonNull SeekingActiveProvisionAcceptCommand> {

    @NonNull
    private final SeekingActiveProvisionAcceptor standardAcceptor;
    @NonNull
    private final ContextualZiskejClient<Department> contextualZiskejClient;
    @NonNull
    private final Provider<@NonNull ZoneId> ziskejTimeZoneIdProvider;

    @Override
    @Transactional
    public void accept(@NonNull SeekingActiveProvisionAcceptCommand command) {
        // The local accept must run first because the subticket id is read from the active
        // provision afterwards.
        standardAcceptor.accept(command);
        String ziskejSubticketId = command.seeking().getExistingActiveProvision().ziskejSubticketSyncId();
        performZiskejAccept(command, ziskejSubticketId, command.ctx());
    }

    private void performZiskejAccept(@NonNull SeekingActiveProvisionAcceptCommand command, @NonNull String ziskejSubticketId, @NonNull Department ctx) {
        // A null condition means an unconditional accept; every other condition type maps to its
        // own client call with the values that call needs.
        if (command.acceptCondition() == null) {
            contextualZiskejClient.performDkSubticketAccept(ctx, ziskejSubticketId);
        } else if (command.acceptCondition() instanceof HigherFeeAcceptCondition higherFeeCondition) {
            // intValueExact throws instead of rounding or truncating when the price amount is not
            // an exact int.
            contextualZiskejClient.performDkSubticketAcceptWithHigherFeeCondition(ctx, ziskejSubticketId, higherFeeCondition.price().amount().intValueExact());
        } else if (command.acceptCondition() instanceof AnotherEditionAcceptCondition anotherEditionCondition) {
            contextualZiskejClient.performDkSubticketAcceptWithAnotherEditionCondition(ctx, ziskejSubticketId, anotherEditionCondition.edition());
        } else if (command.acceptCondition() instanceof LaterSendDateAcceptCondition laterSendDateCondition) {
            // The send date becomes a calendar date in the zone from ziskejTimeZoneIdProvider; for
            // example, an instant at 23:30 UTC falls on the next day in a UTC+2 zone.
            contextualZiskejClient.performDkSubticketAcceptWithLaterSendDateCondition(ctx, ziskejSubticketId, DateUtils.instantToLocalDate(laterSendDateCondition.sendDate(), ziskejTimeZoneIdProvider.get()));
        } else if (command.acceptCondition() instanceof InPlaceOnlyAcceptCondition) {
            // This condition carries no values, so only the subticket id is sent.
            contextualZiskejClient.performDkSubticketAcceptWithInPlaceOnlyCondition(ctx, ziskejSubticketId);
        } else if (command.acceptCondition() instanceof ShorterLoanPeriodAcceptCondition shorterLoanPeriodCondition) {
            contextualZiskejClient.performDkSubticketAcceptWithShorterLoanPeriodCondition(ctx, ziskejSubticketId, shorterLoanPeriodCondition.loanPeriodDays());
        } else {
            // Any other condition type is rejected here, after the local accept has already run,
            // so the exception reaches the transaction and rolls that accept back.
            throw new IllegalArgumentException("Unsupported condition: %s".formatted(command.acceptCondition()));
        }
    }

}
