package cz.sollania.portaro.search.restriction;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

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

    /**
     * Collects restrictions into one conjunction; no restriction gives an empty conjunction.
     */
    public static <FIELD> Collector<Restriction<? extends FIELD>, ?, Conjunction<FIELD>> restrictionsToConjunctionCollector() {
        return Collectors.collectingAndThen(Collectors.<Restriction<? extends FIELD>>toList(), Conjunction::new);
    }

    @Override
    public String toString() {
        return "AND" + getItems();
    }
}
