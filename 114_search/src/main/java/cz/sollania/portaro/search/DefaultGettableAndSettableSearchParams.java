package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.property.Property;

/**
 * Params that can both give their values and be filled property by property.
 */
public interface DefaultGettableAndSettableSearchParams extends DefaultGettableSearchParams, DefaultSettableSearchParams {

    <E> E get(Property<E> property);
}
