package cz.sollania.portaro.search.field;

import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;

import org.jspecify.annotations.Nullable;

/**
 * Pole, podle ktereho lze hledat; id je jeho nazev v dotazu.
 */
public interface SearchField extends LabeledIdentifiedRecord<String> {

    /** Odkud pole pochazi (jen pro ladeni) */
    default @Nullable String sourceDescription() {
        return null;
    }
}
