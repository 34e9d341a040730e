package cz.sollania.portaro.exemplar.exemplarstatus;

import cz.sollania.portaro.commons.object.NamedLabeledIdentified;

import lombok.NonNull;
import lombok.Value;

/**
 * Exemplar status (def_status): whether an exemplar in this status may be lent (je_vypuc) and
 * reserved (je_reze).
 */
@Value
public class ExemplarStatus implements NamedLabeledIdentified<Integer> {

    @NonNull Integer id;
    @NonNull String name;
    boolean lendable;
    boolean reservable;

}
