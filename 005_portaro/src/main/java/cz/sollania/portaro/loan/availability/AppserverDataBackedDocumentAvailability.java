/*
 * Describes a document's availability from an appserver response that may be null, the requester's
 * permissions, and fields set afterwards (counts, dates, download links). The capability list is
 * rebuilt on every getCapabilities call. isPickupable, isOrderable and isReservable each rebuild
 * it and look for one capability type. The free and loanable counts sum over the abs and prez
 * parts of the response. When data is null or carries an error, no capability or count comes from
 * it, but download, mail and mvs capabilities can still appear.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.web.Link;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.LoanSetting;
import cz.sollania.portaro.loan.availability.appserver.DocumentAvailabilityAppserverData;
import cz.sollania.portaro.loan.availability.appserver.DocumentAvailabilityCapabilitiesAppserverData;
import cz.sollania.portaro.loan.availability.appserver.SlotAppserverData;
import cz.sollania.portaro.loan.availability.appserver.SlotsContainerAppserverData;
import cz.sollania.portaro.loan.availability.appserver.VisitOrderCapabilityAppserverData;
import cz.sollania.portaro.loan.availability.capability.Capability;
import cz.sollania.portaro.loan.availability.capability.Downloadability;
import cz.sollania.portaro.loan.availability.capability.MailRequestability;
import cz.sollania.portaro.loan.availability.capability.Pickupability;
import cz.sollania.portaro.loan.availability.capability.SeekingProvisionCapability;
import cz.sollania.portaro.loan.availability.capability.SlotRequestability;
import cz.sollania.portaro.loan.availability.capability.SlotVisitOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardOrderability;
import cz.sollania.portaro.loan.availability.capability.StandardReservability;
import cz.sollania.portaro.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Dostupnost dokumentu sestavená z odpovědi appserveru {@code over_reze} (null, když se data
 * exemplářů nenačítají), z oprávnění žadatele a z dat načtených z databáze.
 */
@Getter
@Setter
public class AppserverDataBackedDocumentAvailability extends AbstractKnownAvailability implements DocumentAvailability, PlainAvailability {

    /**
     * No getter is generated, so the response is read only through the derived methods below.
     */
    @Getter(lombok.AccessLevel.NONE)
    @Nullable private final DocumentAvailabilityAppserverData data;
    @Nullable private Integer reservationsInQueueCount;
    @Nullable private Integer sentOrUnsentReservationsCount;
    @Nullable private Date lastReturnDate;
    @Nullable private Date lastUserLoanDate;
    @Nullable private List<Link> downloadLinks;

    public AppserverDataBackedDocumentAvailability(@NonNull String id, @NonNull LoanSetting loanSetting, @NonNull User requester, @Nullable DocumentAvailabilityAppserverData data) {
        super(id, loanSetting, requester);
        this.data = data;
    }

    /**
     * Joined with "-". A null requesterId becomes the text "null", so anonymous requests for the
     * same document and range share one id.
     */
    public static String createId(@NonNull UUID documentId, @Nullable Integer requesterId, @NonNull NotEmptyBoundedDatetimeRange datetimeRange) {
        return documentId + "-" + requesterId + "-" + datetimeRange.inclusiveFromDate() + "-" + datetimeRange.exclusiveToDate();
    }

    /**
     * Appserver vrátil chybu, data exemplářů tedy nejsou.
     */
    public boolean isError() {
        // Null data is not an error, so isReasonable stays true when exemplar data was not loaded.
        return data != null && data.error() != null;
    }

    /**
     * Příznaky dostupnosti, které čte jiná knihovna (ForeignDocumentAvailability): dostupnost dává
     * smysl, když appserver nevrátil chybu; volný je dokument s volným exemplářem.
     */
    @Override
    public boolean isReasonable() {
        return !isError();
    }

    @Override
    public boolean isFree() {
        // Zero when data is null or has an error, so such a document is never free.
        return getFreeExemplarsCount() > 0;
    }

    @Override
    public boolean isPickupable() {
        // Each call rebuilds the full capability list.
        return getCapabilities().stream().anyMatch(Pickupability.class::isInstance);
    }

    @Override
    public boolean isOrderable() {
        return getCapabilities().stream().anyMatch(StandardOrderability.class::isInstance);
    }

    @Override
    public boolean isReservable() {
        return getCapabilities().stream().anyMatch(StandardReservability.class::isInstance);
    }

    /**
     * Počet volných exemplářů (absenčních i prezenčních), 0 když data nejsou.
     */
    public int getFreeExemplarsCount() {
        return capabilitiesData().mapToInt(DocumentAvailabilityCapabilitiesAppserverData::freeExemplarsCount).sum();
    }

    /**
     * Počet půjčitelných exemplářů (absenčních i prezenčních), 0 když data nejsou.
     */
    public int getLoanableExemplarsCount() {
        return capabilitiesData().mapToInt(DocumentAvailabilityCapabilitiesAppserverData::loanableExemplarsCount).sum();
    }

    private Stream<DocumentAvailabilityCapabilitiesAppserverData> capabilitiesData() {
        // Example: abs reports 2 free exemplars and prez is null; the null part is filtered out,
        // so getFreeExemplarsCount returns 2.
        if (data == null || data.error() != null) {
            return Stream.empty();
        }
        return Stream.of(data.abs(), data.prez()).filter(d -> d != null);
    }

    /**
     * Vyzvednout lze vždy, když appserver hlásí pobočky; objednat, rezervovat a objednat na slot jen
     * když žadatel standardní žádost smí (nebo může po přihlášení).
     */
    @Override
    public List<Capability> getCapabilities() {
        List<Capability> capabilities = new ArrayList<>();
        // Only the standard permission governs order, reservation and slot capabilities. Pickup
        // and the other loanability entries do not depend on it.
        boolean standardRequestOfferable = getStandardLoanRequestPermitted().isOfferable();

        if (data != null && data.error() == null) {
            DocumentAvailabilityCapabilitiesAppserverData abs = data.abs();
            if (abs != null) {
                addStandardCapabilities(capabilities, standardRequestOfferable, abs.pickupBuildings(), abs.orderBuildings(), abs.reservationBuildings());
            }
            DocumentAvailabilityCapabilitiesAppserverData prez = data.prez();
            if (prez != null) {
                addVisitCapabilities(capabilities, standardRequestOfferable, prez.pickupBuildings(), prez.orderBuildings(), prez.reservationBuildings());
            }
            // Slots are considered only for an offerable standard request and a non-null slots
            // container.
            if (standardRequestOfferable && data.slots() != null) {
                createSlotVisitOrderability(data.slots()).ifPresent(capabilities::add);
            }
            // The five optional loanability entries from the response are added unchanged when
            // non-null, with no permission check.
            Stream.of(data.palmknihyLoanability(), data.palmknihyAudioLoanability(), data.palmknihyPdfLoanability(), data.flexibooksLoanability(), data.levnaknihovnaLoanability())
                    .filter(c -> c != null)
                    .forEach(capabilities::add);
        }

        // Download links do not depend on appserver data, so they are offered even when data is
        // null or has an error.
        if (downloadLinks != null && !downloadLinks.isEmpty()) {
            capabilities.add(new Downloadability(downloadLinks));
        }
        // Mail and mvs capabilities depend only on their own permissions and come last in the
        // list.
        if (getMailLoanRequestPermitted().isOfferable()) {
            capabilities.add(new MailRequestability());
        }
        if (getMvsLoanRequestPermitted().isOfferable()) {
            capabilities.add(new SeekingProvisionCapability());
        }
        return capabilities;
    }

    /**
     * Sloty se nabízejí, jen když je má appserver zapnuté; slot se nabízí, když je na něm objednání
     * možné aspoň na jedné pobočce.
     */
    private static java.util.Optional<SlotVisitOrderability> createSlotVisitOrderability(SlotsContainerAppserverData slots) {
        // A disabled container yields no capability, whatever slots it lists.
        if (!slots.enabled()) {
            return java.util.Optional.empty();
        }
        Set<Department> allBuildings = new LinkedHashSet<>();
        List<SlotRequestability> timeslots = new ArrayList<>();
        // For each slot, keeps the distinct departments whose entries are capable and drops slots
        // with none. The LinkedHashSet gathers buildings across slots in first-seen order, without
        // duplicates. Example: slot A capable at B1 and B2, slot B at B2, slot C nowhere, gives
        // timeslots A and B and buildings [B1, B2].
        for (SlotAppserverData slot : slots.slots()) {
            List<Department> slotBuildings = slot.capabilities().stream()
                    .filter(VisitOrderCapabilityAppserverData::capable)
                    .map(VisitOrderCapabilityAppserverData::department)
                    .distinct()
                    .toList();
            if (!slotBuildings.isEmpty()) {
                timeslots.add(new SlotRequestability(slot.id(), slot.period(), slotBuildings));
                allBuildings.addAll(slotBuildings);
            }
        }
        // If no slot has a capable department, no slot capability is offered.
        if (timeslots.isEmpty()) {
            return java.util.Optional.empty();
        }
        return java.util.Optional.of(new SlotVisitOrderability(new ArrayList<>(allBuildings), timeslots));
    }
}
