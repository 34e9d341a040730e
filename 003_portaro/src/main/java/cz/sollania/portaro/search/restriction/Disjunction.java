package cz.sollania.portaro.search.restriction;

import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * At least one item must hold (OR).
 */
public class Disjunction<FIELD> extends Junction<FIELD> {

    public Disjunction() {
        super();
    }

    public Disjunction(List<? extends Restriction<? extends FIELD>> items) {
        super(items);
    }

    /**
     * Collects restrictions into one disjunction; no restriction gives an empty disjunction.
     */
    public static <FIELD> Collector<Restriction<? extends FIELD>, ?, Disjunction<FIELD>> restrictionsToDisjunctionCollector() {
        return Collectors.collectingAndThen(Collectors.<Restriction<? extends FIELD>>toList(), Disjunction::new);
    }

    @Override
    public String toString() {
        return "OR" + getItems();
    }
}
