package cz.sollania.portaro.exemplar.replacementway;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

/**
 * Way a discarded exemplar was replaced or paid for (def_zpnahr, kod + popis).
 */
public class ReplacementWay extends BasicNamedLabeledIdentified<String> {

    public ReplacementWay(String id, String name) {
        super(id, name);
    }
}
