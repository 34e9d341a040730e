package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.AllValuesProvider;

/**
 * Repozitář, který umožňuje načíst všechny položky a načíst položky podle více ID najednou.
 */
public interface AllProvidingRepository<E, ID> extends ByIdsLoadableRepository<E, ID>, AllValuesProvider<E> {

}
