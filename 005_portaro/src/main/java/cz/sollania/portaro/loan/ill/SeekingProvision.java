package cz.sollania.portaro.loan.ill;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.scan.Scannable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Dodávka MVS: jedna knihovna (provider), která sháněný dokument dodává nebo má dodat, s daty
 * jednotlivých kroků (aktivace, přijetí požadavku dodavatelem, odeslání, přijetí, vrácení, zrušení).
 * Dodávka bez seekerActivateDate čeká (pending), s ním je aktivovaná.
 */
@With
public record SeekingProvision(
        @NonNull UUID id,
        @NonNull Integer seekingId,
        @Nullable BasicUser provider,
        @Nullable Department department,
        @NonNull SeekingProvisionDeliveryChannel deliveryChannel,

        @Nullable String ziskejSubticketSyncId,
        @Nullable String providerReferenceId,
        @Nullable Price price,

        /* exemplář, kterým je dodaný dokument veden u nás */
        @Nullable Integer exemplarId,
        @Nullable Set<Scannable> exemplarIdentifiers,

        /* výpůjčka dodaného dokumentu čtenáři */
        @Nullable Integer loanId,
        @Nullable Instant seekerActivateDate,

        @Nullable Instant providerAcceptDate,
        @Nullable String providerAcceptCondition,
        @Nullable Instant seekerAcceptDate,

        @Nullable Instant providerReserveDate,

        @Nullable Instant providerSendDate,
        @Nullable Instant seekerReceiveDate,
        @Nullable Instant seekerSendDate,
        @Nullable Instant providerReceiveDate,

        @Nullable Instant seekerCancelDate,
        @Nullable Instant providerCancelDate
) implements Identified<UUID> {

    @Override
    public @NonNull UUID getId() {
        return id;
    }

    public @NonNull BasicUser knownProvider() {
        return Objects.requireNonNull(provider, () -> "Seeking provision %s has no provider".formatted(id));
    }

    public @NonNull Department knownDepartment() {
        return Objects.requireNonNull(department, () -> "Seeking provision %s has no department".formatted(id));
    }

    /** Dokument je půjčen a dodavatel ho ještě nepřijal zpět (odesláním zpět výpůjčka nekončí). */
    public boolean hasActiveLoan() {
        return loanId != null && providerReceiveDate == null;
    }
}
