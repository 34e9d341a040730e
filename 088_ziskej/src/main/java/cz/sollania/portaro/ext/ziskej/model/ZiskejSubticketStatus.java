/*
 * Subticket lifecycle states as an enum, each with a string id, a native-language label and the
 * set of states it may directly follow. These predecessor sets form a graph that runs from QUEUED
 * through acceptance and sending to CLOSED, with CANCELLED and REFUSED branching off before
 * sending. isAfter walks that graph backwards to order two states, and
 * wasAcceptedIncludingConditionally maps each state to a three-valued answer. CODEBOOK looks
 * constants up by id.
 */
package cz.sollania.portaro.ext.ziskej.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.Throolean;
import cz.sollania.portaro.commons.object.repo.Codebook;

import java.beans.ConstructorProperties;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;

/**
 * Shape OBJECT makes Jackson write each constant as an object of its getters, so id and text
 * appear while possiblePreviousStates, which has no getter, does not.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"id", "text", "possiblePreviousStates"})))
public enum ZiskejSubticketStatus implements LabeledIdentified<String> {

    // A predecessor set can name only constants declared above it, since a forward reference does
    // not compile; this also keeps the graph free of cycles, so the recursion in isAfter always
    // ends. QUEUED has an empty set, so it is the root.
    QUEUED(
            "queued",
            Texts.ofNative("Přidělený"),
            Set.of()),
    CONDITIONALLY_ACCEPTED(
            "conditionally_accepted",
            Texts.ofNative("Podmíněně přijatý"),
            Set.of(QUEUED)),
    ACCEPTED(
            "accepted",
            Texts.ofNative("Přijatý, ve zpracování"),
            Set.of(QUEUED)),
    SENT(
            "sent",
            Texts.ofNative("Odeslaný"),
            Set.of(CONDITIONALLY_ACCEPTED, ACCEPTED)),
    SENT_BACK(
            "sent_back",
            Texts.ofNative("Odeslaný zpět"),
            Set.of(SENT)),
    CLOSED(
            "closed",
            Texts.ofNative("Uzavřený"),
            Set.of(SENT_BACK)),
    CANCELLED(
            "cancelled",
            Texts.ofNative("Stornovaný"),
            Set.of(QUEUED, CONDITIONALLY_ACCEPTED, ACCEPTED)),
    REFUSED(
            "refused",
            Texts.ofNative("Odmítnutý"),
            Set.of(QUEUED, CONDITIONALLY_ACCEPTED, ACCEPTED)),
    ;

    public static final Codebook<ZiskejSubticketStatus, String> CODEBOOK = StaticCodebook.ofIdentified(values());

    @Getter
    @NonNull
    private final String id;

    @Getter
    @NonNull
    private final Text text;

    // No getter is generated for this field; isAfter is its only reader.
    @NonNull
    private final Set<ZiskejSubticketStatus> possiblePreviousStates;

    /**
     * In case of {@link ZiskejSubticket} which is not already {@link #cancelledOrRefused()}
     * Including {@link #CONDITIONALLY_ACCEPTED}
     */
    public Throolean wasAcceptedIncludingConditionally() {
        // CANCELLED and REFUSED can follow QUEUED as well as either accepted state, so the status
        // alone cannot show whether acceptance happened.
        if (cancelledOrRefused().contains(this)) {
            return Throolean.UNKNOWN;
        } else if (Set.of(ACCEPTED, CONDITIONALLY_ACCEPTED, SENT, SENT_BACK, CLOSED).contains(this)) {
            return Throolean.TRUE;
        } else {
            return Throolean.FALSE;
        }
    }

    // Reflexive form of isAfter: for example, SENT.isEqualOrAfter(SENT) is true, while
    // SENT.isAfter(SENT) is false.
    public boolean isEqualOrAfter(ZiskejSubticketStatus other) {
        if (this == other) {
            return true;
        } else {
            return isAfter(other);
        }
    }

    // Depth-first search through the predecessor sets, true when other can be reached from this
    // state. Example: CLOSED.isAfter(ACCEPTED) goes from CLOSED to SENT_BACK to SENT, whose set
    // contains ACCEPTED, so it returns true. States on separate branches stay unordered:
    // CANCELLED.isAfter(SENT) and SENT.isAfter(CANCELLED) both return false, and QUEUED is after
    // nothing.
    public boolean isAfter(ZiskejSubticketStatus other) {
        if (this == other) {
            return false;
        }

        for (final ZiskejSubticketStatus previousState : possiblePreviousStates) {
            if (previousState == other) {
                return true;
            } else {
                if (previousState.isAfter(other)) {
                    return true;
                }
            }
        }

        return false;
    }

    // Returns an immutable set of the two terminal branch states;
    // wasAcceptedIncludingConditionally uses it to decide when to answer UNKNOWN.
    public static Set<ZiskejSubticketStatus> cancelledOrRefused() {
        return Set.of(CANCELLED, REFUSED);
    }

}
