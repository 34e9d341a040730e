/*
 * Holds the DML appserver service and the cache service, and starts a HibernateSaverBuilder from
 * them for any model type.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.object.Identified;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SaverBuilderFactory {

	@NonNull private final DmlAppserverService dmlAppserverService;
	@NonNull private final CacheService cacheService;

	/**
	 * Each call gives a fresh builder with no caches to clear and with the returned ID ignored.
	 */
	public <MODEL extends Identified<MODEL_ID>, MODEL_ID> HibernateSaverBuilder<MODEL, MODEL_ID, MODEL> saver() {
		return HibernateSaverBuilder.of(cacheService, dmlAppserverService);
	}

}
