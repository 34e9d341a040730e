/*
 * Holds the provisions of one seeking immutably. Every factory and modifier goes through of, which
 * copies both lists, so changes to a caller's list never reach this instance. A provision moves
 * from pendingProvisions to the end of activatedProvisions via activateUpcoming, which also makes
 * it the active one. Modifiers return a new instance and leave this one unchanged.
 */
package cz.sollania.portaro.loan.ill;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Dodávky jedné MVS: aktivované (v pořadí, jak byly aktivovány), čekající (kandidáti na příští
 * aktivaci, v pořadí oslovení) a id té aktivované, která právě běží.
 */
public record IllSeekingProvisionList(
        @NonNull Integer seekingId,
        @NonNull List<SeekingProvision> activatedProvisions,
        @NonNull List<SeekingProvision> pendingProvisions,
        @Nullable UUID activeId
) {

    /**
     * List.copyOf makes the stored lists unmodifiable and throws on null elements.
     */
    public static IllSeekingProvisionList of(@NonNull Integer seekingId, @NonNull List<SeekingProvision> activatedProvisions, @NonNull List<SeekingProvision> pendingProvisions, @Nullable UUID activeId) {
        return new IllSeekingProvisionList(seekingId, List.copyOf(activatedProvisions), List.copyOf(pendingProvisions), activeId);
    }

    public static IllSeekingProvisionList ofOnlyOneActive(@NonNull Integer seekingId, @NonNull SeekingProvision active) {
        return of(seekingId, List.of(active), List.of(), active.id());
    }

    /**
     * The active provision is searched only among activated ones; the result is null when activeId
     * is unset or no activated provision has that id.
     */
    public @Nullable SeekingProvision getActive() {
        if (activeId == null) {
            return null;
        }
        return activatedProvisions.stream().filter(provision -> activeId.equals(provision.id())).findFirst().orElse(null);
    }

    /**
     * Swaps in the activated provision with the same id, keeping order and activeId; if no id
     * matches, the lists stay as they were.
     */
    public IllSeekingProvisionList withActive(@NonNull SeekingProvision active) {
        List<SeekingProvision> newActivated = new ArrayList<>(activatedProvisions);
        newActivated.replaceAll(provision -> provision.id().equals(active.id()) ? active : provision);
        return of(seekingId, newActivated, pendingProvisions, activeId);
    }

    public IllSeekingProvisionList replaceAll(@NonNull List<SeekingProvision> newActivated, @NonNull List<SeekingProvision> newPending, @Nullable UUID newActiveId) {
        return of(seekingId, newActivated, newPending, newActiveId);
    }

    public IllSeekingProvisionList replacePending(@NonNull List<SeekingProvision> newPending) {
        return of(seekingId, activatedProvisions, newPending, activeId);
    }

    public Optional<SeekingProvision> findPendingBy(@NonNull Predicate<SeekingProvision> predicate) {
        return pendingProvisions.stream().filter(predicate).findFirst();
    }

    public Optional<SeekingProvision> findActivatedBy(@NonNull Predicate<SeekingProvision> predicate) {
        return activatedProvisions.stream().filter(predicate).findFirst();
    }

    /** První čekající dodávka se aktivuje (k datu date) a stane se aktivní. */
    public IllSeekingProvisionList activateUpcoming(@NonNull Instant date) {
        // Throws when nothing is pending. For example, with pending [A, B] and activated [X], the
        // result is activated [X, A with date], pending [B], and active A.
        SeekingProvision activating = existingFirstPendingProvision().withSeekerActivateDate(date);
        List<SeekingProvision> newActivated = new ArrayList<>(activatedProvisions);
        newActivated.add(activating);
        return of(seekingId, newActivated, pendingProvisions.subList(1, pendingProvisions.size()), activating.id());
    }

    public @NonNull SeekingProvision existingFirstPendingProvision() {
        // An empty list yields null here, so requireNonNull throws with the seeking id in its
        // message.
        return Objects.requireNonNull(pendingProvisions.isEmpty() ? null : pendingProvisions.getFirst(), () -> "Seeking %s has no pendingProvisions provision".formatted(seekingId));
    }
}
