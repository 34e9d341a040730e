/*
 * Command interceptor that extracts the user, department, authentication and ignore flag from any
 * command type through the supplied getters. The checks run in a fixed order and the first failure
 * throws. Active loans come first, then waiting loans ready to pick up, then any other waiting
 * loans. Each case has its own exception factory, which receives a message naming the user id.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Odmitne prikaz (napr. smazani ctenare), kdyz ma ctenar aktivni vypujcky nebo cekajici rezervace ci
 * objednavky, ledaze prikaz rika, ze se to ma ignorovat.
 */
@RequiredArgsConstructor(staticName = "of")
public class CheckLoansAndReservations<COMMAND> implements CommandInterceptor<COMMAND> {

    @NonNull private final LoansProviderService loansProviderService;
    @NonNull private final Function<COMMAND, User> userGetter;
    @NonNull private final Function<COMMAND, Department> ctxGetter;
    @NonNull private final Function<COMMAND, UserAuthentication> currentAuthGetter;
    /**
     * Only Boolean.TRUE skips the checks; a null or false result lets them run.
     */
    @NonNull private final Function<COMMAND, Boolean> ignoreGetter;
    @NonNull private final Function<String, ? extends RuntimeException> activeLoansExceptionFactory;
    @NonNull private final Function<String, ? extends RuntimeException> reservationExceptionFactory;
    @NonNull private final Function<String, ? extends RuntimeException> reservationReadyExceptionFactory;

    @Override
    public void check(@NonNull COMMAND command) {
        if (Boolean.TRUE.equals(ignoreGetter.apply(command))) {
            return;
        }
        User user = userGetter.apply(command);
        Department ctx = ctxGetter.apply(command);
        UserAuthentication currentAuth = currentAuthGetter.apply(command);

        // Waiting loans are not loaded when active loans already reject the command.
        int activeLoans = loansProviderService.getActiveLoansSize(user, ctx, currentAuth);
        if (activeLoans > 0) {
            throw activeLoansExceptionFactory.apply("User %s has %s active loans".formatted(user.getId(), activeLoans));
        }
        // All waiting loans are loaded, so the count in the message covers all of them, not a
        // page.
        List<Loan> waitingLoans = loansProviderService.getWaitingLoans(user, Range.forAll(), ctx, currentAuth);
        // This test comes before the generic one, so a reader with a reservation ready for pickup
        // gets the specific exception even when other reservations wait.
        if (waitingLoans.stream().anyMatch(loan -> LoanState.readyToPickup().contains(loan.getState()))) {
            throw reservationReadyExceptionFactory.apply("User %s has reservations ready to pick up".formatted(user.getId()));
        }
        // For example, with 0 active loans and 3 waiting ones, none ready, the factory gets "User
        // 42 has 3 waiting reservations".
        if (!waitingLoans.isEmpty()) {
            throw reservationExceptionFactory.apply("User %s has %s waiting reservations".formatted(user.getId(), waitingLoans.size()));
        }
    }
}
