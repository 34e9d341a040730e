/*
 * Wraps an exemplar together with its loan availability, an optional holder and permission flags
 * that say whether the holder may be shown and whether the exemplar may be edited, discarded,
 * deleted or restored from discard. All added fields are final, so withHolder makes a new instance
 * rather than changing the current one.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;

import jakarta.annotation.Nullable;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;

public class ViewableExemplar extends ExemplarProxy implements Exemplar {

    @NonNull
    @Getter
    private final AppserverDataBackedExemplarAvailability availability;

    /**
     * Null when no holder is attached; the showable flags below are stored separately and are not
     * derived from this value.
     */
    @Nullable
    @Getter
    private final LabeledIdentified<Integer> holder;

    @Getter
    private final boolean holderShowable;

    @Getter
    private final boolean holderDetailShowable;

    @Getter
    private final boolean editable;

    @Getter
    private final boolean discardable;

    @Getter
    private final boolean deletable;

    @Getter
    private final boolean discardionRestorable;

    /**
     * The flags are stored exactly as passed; the constructor does not check them against the
     * availability or the holder.
     */
    public ViewableExemplar(@NonNull Exemplar e, @NonNull AppserverDataBackedExemplarAvailability availability, @Nullable LabeledIdentified<Integer> holder, boolean holderShowable, boolean holderDetailShowable, boolean editable, boolean discardable, boolean deletable, boolean discardionRestorable) {
        super(e);
		Objects.requireNonNull(e, "e is marked non-null but is null");
		Objects.requireNonNull(availability, "availability is marked non-null but is null");
		this.availability = availability;
        this.holder = holder;
        this.holderShowable = holderShowable;
        this.holderDetailShowable = holderDetailShowable;
        this.editable = editable;
        this.discardable = discardable;
        this.deletable = deletable;
        this.discardionRestorable = discardionRestorable;
    }

    /**
     * Copies every other field unchanged and passes getExemplar() as the wrapped exemplar. Because
     * null is rejected, this method can set or replace a holder but cannot remove one.
     */
    public ViewableExemplar withHolder(@NonNull LabeledIdentified<Integer> holder){
		Objects.requireNonNull(holder, "holder is marked non-null but is null");
		return new ViewableExemplar(getExemplar(), availability, holder, holderShowable, holderDetailShowable, editable, discardable, deletable, discardionRestorable);
    }
}
