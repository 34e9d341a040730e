/*
 * Looks up agreements by id, by the supplier-and-tender pair, or by any combination of optional
 * filters.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.lang.Nullable;

public interface AgreementLoader extends ByIdLoadable<Agreement,String> {

    /**
     * AgreementProcessor treats an empty result as "no agreement yet" and creates one.
     */
    Optional<Agreement> getBySupplierAndTender(UUID supplierRecordId, int tenderId);

    /**
     * The live agreements; each null filter is left out.
     */
    List<Agreement> getBy(@Nullable String id, @Nullable UUID supplierRecordId, @Nullable Integer tenderId);

}
