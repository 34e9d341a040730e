package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.user.User;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

/**
 * Dostupnost sestavená z načtených dat a z oprávnění žadatele k jednotlivým druhům žádostí.
 */
@Getter
@Setter
public abstract class AbstractKnownAvailability implements Availability, Identified<String> {

    public enum Permission {
        ALLOWED,
        /** Nepřihlášený uživatel, po přihlášení může být povoleno. */
        MAYBE_AFTER_LOGIN,
        /** Přihlášen nedostatečně silně, povoleno po zvýšení úrovně přihlášení. */
        AFTER_UPGRADE,
        FORBIDDEN;

        /**
         * Zda má smysl schopnost nabízet (je povolena nebo může být povolena po přihlášení).
         */
        public boolean isOfferable() {
            return this != FORBIDDEN;
        }
    }

    @NonNull private final String id;
    @NonNull private final LoanSetting loanSetting;
    @NonNull private final User requester;
    @NonNull private Permission standardLoanRequestPermitted = Permission.FORBIDDEN;
    @NonNull private Permission mailLoanRequestPermitted = Permission.FORBIDDEN;
    @NonNull private Permission mvsLoanRequestPermitted = Permission.FORBIDDEN;

    protected AbstractKnownAvailability(@NonNull String id, @NonNull LoanSetting loanSetting, @NonNull User requester) {
        this.id = id;
        this.loanSetting = loanSetting;
        this.requester = requester;
    }

    @Override
    public abstract List<Capability> getCapabilities();

    public boolean isKnown() {
        return true;
    }
}
