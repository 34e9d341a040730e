package cz.sollania.portaro.ncip.handler;

import cz.sollania.portaro.ncip.NcipRequest;
import cz.sollania.portaro.ncip.schema.NCIPMessage;

/**
 * Handler NCIP požadavku.
 */
public interface NcipHandler {

    /**
     * Zpracuje požadavek.
     * @param request NCIP požadavek.
     * @return NCIP odpověď.
     */
    NCIPMessage handle(NcipRequest<NCIPMessage> request);

    /**
     * Zjistí, zda může handler danou zprávu obsloužit
     * @param request NCIP zpráva.
     * @return boolean může?
     */
    boolean canHandle(NcipRequest<NCIPMessage> request);

}
