/*
 * Wraps an Exemplar through ExemplarProxy and adds what a view needs: an availability object, an
 * optional holder and six permission flags. All of these except the holder are set once in the
 * constructor. The holder is attached later through setHolder and shown only when holderShowable
 * allows it.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.loan.availability.AppserverDataBackedExemplarAvailability;

public class ViewableExemplar extends ExemplarProxy implements Exemplar {

    private final AppserverDataBackedExemplarAvailability availability;
    /**
     * Not a constructor argument. It stays null until setHolder is called.
     */
    private LabeledIdentified<Integer> holder;

    /**
     * These flags are only reported by their getters. Nothing in this class checks them before
     * acting.
     */
    private final boolean
            holderShowable, holderDetailShowable,
            editable, discardable, deletable, discardionRestorable;

    public ViewableExemplar(
            Exemplar exemplar,
            AppserverDataBackedExemplarAvailability availability,
            boolean holderShowable, boolean holderDetailShowable,
            boolean editable, boolean discardable, boolean deletable, boolean discardionRestorable) {

        super(exemplar);
        this.availability = availability;

        this.holderShowable = holderShowable;
        this.holderDetailShowable = holderDetailShowable;
        this.editable = editable;
        this.discardable = discardable;
        this.deletable = deletable;
        this.discardionRestorable = discardionRestorable;
    }

    public AppserverDataBackedExemplarAvailability getAvailability() {
        return availability;
    }

    /**
     * Returns null whenever holderShowable is false, even after a holder was set, so a hidden
     * holder looks the same as a missing one.
     */
    public LabeledIdentified<Integer> getHolder() {
        return holderShowable ? holder : null;
    }

    public void setHolder(LabeledIdentified<Integer> holder){
        this.holder = holder;
    }

    public boolean isHolderShowable() {
        return holderShowable;
    }

    public boolean isHolderDetailShowable() {
        return holderDetailShowable;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isDiscardable() {
        return discardable;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public boolean isDiscardionRestorable() {
        return discardionRestorable;
    }

}
