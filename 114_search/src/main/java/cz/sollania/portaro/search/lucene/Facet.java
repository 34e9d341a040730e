package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.datatype.ScalarDatatype;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * One facet of a search result: the facet (search field) id, its label, the datatype of its keys
 * and the keys found.
 */
@Value
public class Facet implements LabeledIdentified<String> {

    @NonNull String id;
    @NonNull Text text;
    @NonNull ScalarDatatype facetDatatype;
    @NonNull List<FacetKey> facetKeys;
}
