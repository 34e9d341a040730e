package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.Value;

/**
 * Facet key given only by its value (id).
 */
@Value
public class FacetKeyIdentified implements Identified<String> {

    @NonNull String id;

    @Override
    public String toString() {
        return id;
    }
}
