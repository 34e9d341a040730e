/*
 * Declares how to send one novyDoklad SOAP envelope to IFIS for a given context, such as a
 * department.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.ext.ifis.xml.NovyDokladRequestBody;
import cz.sollania.portaro.ext.ifis.xml.SecurityHeader;
import cz.sollania.portaro.soap.XmlsoapEnvelope;

public interface ContextualIfisClient<CTX> {

    void novyDoklad(CTX ctx, XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> nonNullEnvelope);

}
