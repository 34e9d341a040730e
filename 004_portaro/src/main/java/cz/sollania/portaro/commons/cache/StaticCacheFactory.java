/*
 * Abstracts how a StaticCache is built from an AllValuesProvider; the nested
 * FullCacheReturningFactory returns a new StaticCacheFullImpl wrapping the given provider on each
 * call.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;

public interface StaticCacheFactory {

    <E extends Identified<?>> StaticCache<E> createStaticCache(AllValuesProvider<E> cacheLoadable);

    class FullCacheReturningFactory implements StaticCacheFactory {
        @Override
        public <E extends Identified<?>> StaticCache<E> createStaticCache(AllValuesProvider<E> cacheLoadable) {
            return new StaticCacheFullImpl<>(cacheLoadable);
        }
    }
}
