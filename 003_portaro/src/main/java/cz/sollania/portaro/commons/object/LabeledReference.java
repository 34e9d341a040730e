/*
 * Labeled identified record that also states the kind of thing it refers to.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;

public non-sealed interface LabeledReference<ID> extends LabeledIdentifiedRecord<ID>, LabeledRefOrName {

    /**
     * Vraci typ odkazu
     */
    @NonNull String kind();

}
