package cz.sollania.portaro.exemplar.customvalue;

import cz.sollania.portaro.commons.object.BasicNamedLabeledIdentified;

/**
 * Library-defined value of an exemplar (def_stavz, id_stavz + popis).
 */
public class CustomValue extends BasicNamedLabeledIdentified<String> {

    public CustomValue(String id, String name) {
        super(id, name);
    }
}
