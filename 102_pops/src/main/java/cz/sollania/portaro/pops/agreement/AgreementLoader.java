package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;

import java.util.Optional;
import java.util.UUID;

public interface AgreementLoader extends ByIdLoadable<Agreement,String> {

    /**
     * Empty when no agreement exists yet; agreements are created lazily.
     */
    Optional<Agreement> getBySupplierAndTender(UUID supplierRecordId, int tenderId);

}
