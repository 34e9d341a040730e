/*
 * Params that report, set and copy per-property values, the operations overwriteWith uses to layer
 * defaults.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

public interface DefaultSettableSearchParams extends SearchParams {

    <E> boolean has(Property<E> property);

    <E> void set(Property<E> property, E value);

    DefaultSettableSearchParams copy();
}
