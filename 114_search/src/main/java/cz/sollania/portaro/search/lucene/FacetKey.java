package cz.sollania.portaro.search.lucene;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentified;

import lombok.NonNull;
import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * One value of a facet with its label and the number of found items holding it (null when the
 * appserver sent no count).
 */
@Value
public class FacetKey implements LabeledIdentified<String> {

    @NonNull String id;
    @NonNull Text text;
    @Nullable Integer count;
}
