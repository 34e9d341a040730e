/*
 * Loads offers by integer id and lists them by tender or by demand ids, optionally per supplier
 * company; only the tender query has a flag for including deleted offers.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;
import java.util.UUID;

import org.springframework.lang.Nullable;

public interface OfferLoader extends ByIdLoadable<Offer, Integer> {

    List<? extends Offer> getAllByTenderAndSupplierCompany(Tender tender, @Nullable UUID supplierCompanyId, boolean withDeleted);

    List<? extends Offer> getAllByDemands(List<String> demandId);

    List<? extends Offer> getAllByDemandsAndSupplierCompany(List<String> demandId, @Nullable UUID supplierCompanyId);
}
