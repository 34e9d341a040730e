/*
 * Loads demands by id or by tender, in three variants differing in which offers come attached:
 * all, one supplier's, or none.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;
import java.util.UUID;

public interface DemandLoader extends ByIdLoadable<Demand, String> {
    List<Demand> getAllWithAllOffers(int tenderId);
    List<Demand> getAllByTenderWithSupplierOffers(int tenderId, UUID supplierRid);
    List<Demand> getAllByTenderWithoutOffers(int tenderId);
}
