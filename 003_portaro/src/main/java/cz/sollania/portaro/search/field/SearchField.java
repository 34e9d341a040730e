package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;

/**
 * Pole, podle ktereho lze hledat; id je jeho nazev v dotazu.
 */
public interface SearchField extends LabeledIdentifiedRecord<String> {
}
