/*
 * Lifecycle states of a ticket, each with a string id, a localized label and the states that may
 * directly precede it. The constructor arguments form a graph of allowed predecessors, and
 * isAfter, isBefore and isEqualOrAfter order two states by walking that graph. The static sets
 * group the terminal states, and CODEBOOK exposes every constant for lookup.
 */
package cz.sollania.portaro.ext.ziskej.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Shape.OBJECT makes Jackson write each constant as an object of its getter properties, id and
 * text, rather than as its bare name.
 */
@JsonFormat(
        shape = JsonFormat.Shape.OBJECT
)
@RequiredArgsConstructor
public enum ZiskejTicketStatus implements LabeledIdentified<String> {

    /**
     * A constant can only name constants declared above it, so the predecessor graph has no cycles
     * and the recursive walk in isAfter always ends.
     */
    CREATED("created", Texts.ofNative("Nová"), Set.of()),
    ASSIGNED("assigned", Texts.ofNative("Ve zpracování (přiřazena knihovně)"), Set.of(CREATED)),
    PENDING("pending", Texts.ofNative("Ve zpracování (čeká na další přidělení)"), Set.of(ASSIGNED)),
    PREPARED("prepared", Texts.ofNative("Připraveno pro čtenáře"), Set.of(PENDING)),
    LENT("lent", Texts.ofNative("Půjčeno čtenáři"), Set.of(PREPARED)),
    RETURNED("returned", Texts.ofNative("Vráceno čtenářem"), Set.of(LENT)),
    CLOSED("closed", Texts.ofNative("Uzavřená"), Set.of(RETURNED, PREPARED)),
    CANCELLED("cancelled", Texts.ofNative("Stornována"), Set.of(PREPARED, PENDING, ASSIGNED, CREATED)),
    COMPLAINED("complained", Texts.ofNative("Uzavřená reklamací"), Set.of(LENT, PREPARED, PENDING, ASSIGNED, CREATED)),
    REJECTED("rejected", Texts.ofNative("Zamítnuta"), Set.of(CREATED, ASSIGNED, PENDING));

    @Getter
    private final @NonNull String id;
    @Getter
    private final @NonNull Text text;
    /**
     * Direct predecessors only; indirect ones are reached through recursion, so adding a state
     * needs only its immediate predecessors here.
     */
    private final @NonNull Set<ZiskejTicketStatus> possiblePreviousStates;

    /**
     * True for the same state as well, unlike isAfter.
     */
    public boolean isEqualOrAfter(ZiskejTicketStatus other) {
        if (this == other) { return true; }
        return isAfter(other);
    }

    // Walks the possible previous states transitively
    public boolean isAfter(ZiskejTicketStatus other) {
        // Guards the same-state case so a state is never after itself. Example:
        // CLOSED.isAfter(ASSIGNED) goes CLOSED, RETURNED, LENT, PREPARED, PENDING, ASSIGNED and
        // returns true; CANCELLED.isAfter(LENT) returns false.
        if (this == other) { return false; }
        for (ZiskejTicketStatus previousState : possiblePreviousStates) {
            if (previousState == other) { return true; }
            if (previousState.isAfter(other)) { return true; }
        }
        return false;
    }

    /**
     * The order is partial: CLOSED and CANCELLED are neither before nor after each other, so
     * isBefore returning false does not mean isAfter is true.
     */
    public boolean isBefore(ZiskejTicketStatus other) {
        return other.isAfter(this);
    }

    /**
     * A subset of allClosed that leaves out CLOSED.
     */
    public static Set<ZiskejTicketStatus> allCancelled() {
        return Set.of(CANCELLED, COMPLAINED, REJECTED);
    }

    public static Set<ZiskejTicketStatus> allClosed() {
        return Set.of(CLOSED, CANCELLED, COMPLAINED, REJECTED);
    }

    public static final Codebook<ZiskejTicketStatus, String> CODEBOOK =
            StaticCodebook.ofIdentified(ZiskejTicketStatus.values());

}
