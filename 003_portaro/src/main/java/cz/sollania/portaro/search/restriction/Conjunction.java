package cz.sollania.portaro.search.restriction;

import java.util.List;

/**
 * All items must hold (AND).
 */
public class Conjunction<FIELD> extends Junction<FIELD> {

    public Conjunction() {
        super();
    }

    public Conjunction(List<? extends Restriction<? extends FIELD>> items) {
        super(items);
    }

    @Override
    public String toString() {
        return "AND" + getItems();
    }
}
