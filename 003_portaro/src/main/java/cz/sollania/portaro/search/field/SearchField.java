package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.object.LabeledIdentified;

/**
 * Pole, podle ktereho lze hledat; id je jeho nazev v dotazu.
 */
public interface SearchField extends LabeledIdentified<String> {
}
