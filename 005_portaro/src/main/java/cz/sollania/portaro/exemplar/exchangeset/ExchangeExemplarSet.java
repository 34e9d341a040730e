package cz.sollania.portaro.exemplar.exchangeset;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

/**
 * Exchange set of exemplars (hl_vymsoub, id_vsoub + nazev).
 */
public class ExchangeExemplarSet extends BasicNamedLabeledIdentified<Integer> {

    public ExchangeExemplarSet(Integer id, String name) {
        super(id, name);
    }
}
