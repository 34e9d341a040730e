package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.object.IdSettable;
import cz.sollania.portaro.commons.object.NamedLabeledIdentified;
import cz.sollania.portaro.commons.object.Ordered;

/**
 * Exemplar location (def_lokace): a named place of a library where exemplars stand; linked to
 * departments through def_pujc_lok.
 */
public interface Location extends NamedLabeledIdentified<Integer>, Ordered, IdSettable<Integer> {

    String getCode();

}
