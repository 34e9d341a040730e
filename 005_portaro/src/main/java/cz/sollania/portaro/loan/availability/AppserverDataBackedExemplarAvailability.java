package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityAppserverData;
import cz.sollania.portaro.loan.availability.appserver.ExemplarAvailabilityCapabilitiesAppserverData;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.MailRequestability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.SeekingProvisionCapability;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Dostupnost exempláře sestavená z odpovědi appserveru {@code over_reze} a z oprávnění žadatele.
 */
@Getter
@Setter
public class AppserverDataBackedExemplarAvailability extends AbstractKnownAvailability {

    @Getter(lombok.AccessLevel.NONE)
    @NonNull private final ExemplarAvailabilityAppserverData data;
    @Nullable private ExemplarStatus exemplarStatus;
    /** Zda je exemplář vůbec žádatelný (objednatelný/rezervovatelný). */
    private boolean requestableItem = true;

    public AppserverDataBackedExemplarAvailability(@NonNull String id, @NonNull LoanSetting loanSetting, @NonNull User requester, @NonNull ExemplarAvailabilityAppserverData data) {
        super(id, loanSetting, requester);
        this.data = data;
    }

    public static String createId(@NonNull Integer exemplarId) {
        return String.valueOf(exemplarId);
    }

    public static String createId(@NonNull Integer exemplarId, @NonNull Integer userId) {
        return exemplarId + "-" + userId;
    }

    /**
     * Do kdy je exemplář vypůjčen, null když vypůjčen není.
     */
    public @Nullable Date getLentToDate() {
        return data.lentToDate();
    }

    public @Nullable Integer getHolderId() {
        return data.holderId();
    }

    public boolean isLent() {
        return data.lentToDate() != null;
    }

    /**
     * Dostupnost dává smysl, když appserver nevrátil chybu.
     */
    public boolean isReasonable() {
        return data.errors().isEmpty();
    }

    /**
     * Exemplář je volný, když není vypůjčen a lze ho někde vyzvednout.
     */
    public boolean isFree() {
        return !isLent() && getCapabilities().stream().anyMatch(Pickupability.class::isInstance);
    }

    /**
     * Při chybě appserveru exemplář nemá žádnou schopnost z dat; objednat a rezervovat lze jen
     * žádatelný exemplář, když žadatel standardní žádost smí (nebo může po přihlášení).
     */
    @Override
    public List<Capability> getCapabilities() {
        List<Capability> capabilities = new ArrayList<>();
        boolean requestOfferable = requestableItem && getStandardLoanRequestPermitted().isOfferable();
        if (isReasonable()) {
            ExemplarAvailabilityCapabilitiesAppserverData abs = data.abs();
            if (abs != null) {
                addStandardCapabilities(capabilities, requestOfferable, abs.pickupBuildings(), abs.orderBuildings(), abs.reservationBuildings());
            }
            ExemplarAvailabilityCapabilitiesAppserverData prez = data.prez();
            if (prez != null) {
                addVisitCapabilities(capabilities, requestOfferable, prez.pickupBuildings(), prez.orderBuildings(), prez.reservationBuildings());
            }
        }
        if (getMailLoanRequestPermitted().isOfferable()) {
            capabilities.add(new MailRequestability());
        }
        if (getMvsLoanRequestPermitted().isOfferable()) {
            capabilities.add(new SeekingProvisionCapability());
        }
        return capabilities;
    }
}
