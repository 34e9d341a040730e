package cz.sollania.portaro.loan.cancellation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.Loan;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Zrusitelnost podle stavu vypujcky: kazdy stav objednavky/rezervace ma sve nastaveni oddeleni.
 * Rezervace ve fronte lze zrusit vzdy, vypujcene a vracene nikdy.
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class CancelabilityServiceImpl implements CancelabilityService {

    @NonNull ContextualProvider<Department, @NonNull Boolean> unprocessedOrdersCancellingEnabled;
    @NonNull ContextualProvider<Department, @NonNull Boolean> processedOrdersCancellingEnabled;
    @NonNull ContextualProvider<Department, @NonNull Boolean> unsentReservationsCancellingEnabled;
    @NonNull ContextualProvider<Department, @NonNull Boolean> sentReservationsCancellingEnabled;

    /**
     * MVS (ILL) pozadavky pripravene k vyzvednuti; vypujcky tohoto typu sem nechodi, nastaveni
     * plati pro ILL cast.
     */
    @NonNull ContextualProvider<Department, @NonNull Boolean> pickupReadySeekedIllCancellingEnabled;

    @Override
    public @NonNull Cancelability getCancelability(@NonNull Loan loan, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        boolean cancelable = switch (loan.getState()) {
            case UNPROCESSED_ORDER -> unprocessedOrdersCancellingEnabled.getOn(ctx);
            case PROCESSED_ORDER -> processedOrdersCancellingEnabled.getOn(ctx);
            case UNSENT_RESERVATION -> unsentReservationsCancellingEnabled.getOn(ctx);
            case SENT_RESERVATION -> sentReservationsCancellingEnabled.getOn(ctx);
            case ON_WAITING_LIST -> true;
            case LENT, RETURNED -> false;
        };
        return Cancelability.of(cancelable);
    }
}
