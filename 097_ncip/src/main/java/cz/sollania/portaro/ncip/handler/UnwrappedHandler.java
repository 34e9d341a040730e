package cz.sollania.portaro.ncip.handler;

import cz.sollania.portaro.ncip.NcipRequest;

/**
 * Rozbalený handler. Speciální zjednodušená konvence zpracování odbalených requestů.
 * @param <REQ> Typ metody požadavku.
 * @param <RES> Typ metody odpovědi.
 */
public interface UnwrappedHandler<REQ, RES> {

    /**
     * Zpracuje odbalený (unwrapped) dotaz (request).
     * @param request NcipRequest při kterém je tělo rozbalené.
     * @return odpověď v programátorově snadno zpracovatelném tvaru.
     */
    RES handleRequestObject(NcipRequest<REQ> request);

}
