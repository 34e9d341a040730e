package cz.sollania.portaro.loan.ill;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Objects;
import java.util.function.UnaryOperator;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

/**
 * Meziknihovní výpůjčka (MVS): dokument, který knihovna shání pro čtenáře u jiných knihoven (pohled
 * žadatele, seeker's view), nebo dokument, který jiná knihovna shání u nás (pohled dodavatele,
 * provider's view). Dodávky (provisions) jsou v provisionList, nejvýše jedna je aktivní.
 */
@FieldDefaults(level = lombok.AccessLevel.PRIVATE)
@AllArgsConstructor
@Getter
@Setter
public class Seeking implements LabeledIdentified<Integer> {

    @NonNull Integer id;
    /** číslo MVS (cislo_mvs) */
    @NonNull Integer number;
    /** true = žádá jiná knihovna u nás (jsme dodavatel) */
    boolean providersView;
    /** čtenář, pro kterého se shání (jen v pohledu žadatele) */
    @Nullable BasicUser requester;
    /** knihovna, která shání */
    @Nullable BasicUser seeker;
    /** čtenářská žádanka, ze které vznikla (mvs_zadanky) */
    @Nullable Integer requestId;
    @NonNull SeekingDesiredExemplar desiredExemplar;

    boolean eventuallyPhotocopyable;
    boolean eventuallyReservable;
    boolean eventuallyOnSiteLendable;
    boolean eventuallyAbroadDeliverable;

    @Nullable String note;
    @Nullable String seekerReferenceId;
    @Nullable Instant requesterObtainDeadlineDate;
    @Nullable Department department;
    @NonNull Instant createDate;
    @Nullable Instant commenceDate;
    @NonNull Boolean cancelled;
    @Nullable String ziskejTicketId;
    @NonNull IllSeekingProvisionList provisionList;

    @Override
    public Text getText() {
        return Texts.ofArgumentedMessageCoded("mvs.MvsX", number.toString());
    }

    public boolean isSeekersView() {
        return !providersView;
    }

    public boolean hasZiskejTicketId() {
        return ziskejTicketId != null;
    }

    public boolean isManagedByZiskej() {
        return hasZiskejTicketId();
    }

    public @NonNull Department knownDepartment() {
        return Objects.requireNonNull(department, () -> "Seeking %s has no department".formatted(id));
    }

    public @NonNull BasicUser knownRequester() {
        return Objects.requireNonNull(requester, () -> "Seeking %s has no requester".formatted(id));
    }

    public @Nullable SeekingProvision getActiveProvision() {
        return provisionList.getActive();
    }

    @JsonIgnore
    public @NonNull SeekingProvision getExistingActiveProvision() {
        return Objects.requireNonNull(getActiveProvision(), () -> "Seeking %s has no active provision".formatted(id));
    }

    /** Čtenáři byl dokument půjčen (aktivní dodávka má výpůjčku). */
    public boolean wasLent() {
        SeekingProvision active = getActiveProvision();
        return active != null && active.loanId() != null;
    }

    /** Dokument byl vrácen dodavateli (po výpůjčce odeslán zpět). */
    public boolean isReturned() {
        return wasLent() && getExistingActiveProvision().seekerSendDate() != null;
    }

    public Seeking touchProvisionList(@NonNull UnaryOperator<IllSeekingProvisionList> modifier) {
        this.provisionList = modifier.apply(provisionList);
        return this;
    }

    public Seeking touchActiveProvision(@NonNull UnaryOperator<SeekingProvision> modifier) {
        this.provisionList = provisionList.withActive(modifier.apply(getExistingActiveProvision()));
        return this;
    }

    /** Odkaz do Získej lze vytvořit jen u žádané, nezrušené MVS, která odkaz ještě nemá. */
    public PermissionResult canCreateLink() {
        if (providersView) {
            return PermissionResult.pointless(Texts.ofNative("Seeking is provided, not seeked"));
        }
        if (cancelled) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking is cancelled"));
        }
        if (hasZiskejTicketId()) {
            return PermissionResult.pointless(Texts.ofNative("Seeking is already linked"));
        }
        return PermissionResult.allow();
    }

    public Seeking createZiskejLink(@NonNull String ziskejTicketId, @NonNull Instant date) {
        canCreateLink().throwIfCannot();
        this.ziskejTicketId = ziskejTicketId;
        if (commenceDate == null) {
            this.commenceDate = date;
        }
        return this;
    }

    /** Automaticky hledat dodavatele lze u MVS napojené na Získej, která není zrušena a nemá aktivní dodávku. */
    public PermissionResult canAutoSearchProvisions() {
        if (cancelled || !hasZiskejTicketId()) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking is cancelled or not linked"));
        }
        if (getActiveProvision() != null) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking has an active provision"));
        }
        return PermissionResult.allow();
    }

    /** Další dodávku lze aktivovat u nezrušené MVS, která má čekající dodávku a žádnou běžící aktivní. */
    public PermissionResult canActivateUpcomingProvision() {
        if (cancelled) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking is cancelled"));
        }
        if (provisionList.pendingProvisions().isEmpty()) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking has no pending provision"));
        }
        SeekingProvision active = getActiveProvision();
        if (active != null && active.seekerCancelDate() == null && active.providerCancelDate() == null) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking's active provision is still running"));
        }
        return PermissionResult.allow();
    }

    public Seeking activateUpcomingProvision(@NonNull Instant date) {
        canActivateUpcomingProvision().throwIfCannot();
        this.provisionList = provisionList.activateUpcoming(date);
        return this;
    }

    public Seeking cancelActiveProvisionBySeeker(@NonNull Instant date) {
        return touchActiveProvision(provision -> provision.withSeekerCancelDate(date));
    }

    public Seeking cancelActiveProvisionByProvider(@NonNull Instant date) {
        return touchActiveProvision(provision -> provision.withProviderCancelDate(date));
    }

    /** Zrušit lze MVS, která ještě zrušena není a jejíž dokument ještě nebyl přijat. */
    public PermissionResult canCancel() {
        if (cancelled) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking is already cancelled"));
        }
        SeekingProvision active = getActiveProvision();
        if (active != null && active.seekerReceiveDate() != null) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking's document is already received"));
        }
        return PermissionResult.allow();
    }

    /** Aktivní dodávku lze zrušit, dokud ji žadatel nepřijal. */
    public PermissionResult canCancelActiveProvision() {
        SeekingProvision active = getActiveProvision();
        if (active == null) {
            return PermissionResult.disallowedState(Texts.ofNative("Seeking has no active provision"));
        }
        if (active.seekerReceiveDate() != null || active.seekerCancelDate() != null) {
            return PermissionResult.disallowedState(Texts.ofNative("Active provision is already received or cancelled"));
        }
        return PermissionResult.allow();
    }
}
