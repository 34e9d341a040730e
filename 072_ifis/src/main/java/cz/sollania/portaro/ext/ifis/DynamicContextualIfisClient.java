/*
 * Looks up an IfisClient for the given context on every call, posts the envelope through it and
 * checks the reply. A reply counts as success when its status is true, or when its error message
 * says the document already exists. Any other failure raises DataAccessException.
 */
package cz.sollania.portaro.ext.ifis;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.ext.ifis.xml.Chyba;
import cz.sollania.portaro.ext.ifis.xml.NovyDokladRequestBody;
import cz.sollania.portaro.ext.ifis.xml.NovyDokladResponseBody;
import cz.sollania.portaro.ext.ifis.xml.SecurityHeader;
import cz.sollania.portaro.soap.Header;
import cz.sollania.portaro.soap.XmlsoapEnvelope;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DynamicContextualIfisClient<CTX> implements ContextualIfisClient<CTX> {

    @NonNull
    private final ContextualProvider<CTX, @NonNull IfisClient> clientProvider;

    @Override
    public void novyDoklad(CTX ctx, @NonNull XmlsoapEnvelope<SecurityHeader, NovyDokladRequestBody> envelope) {
        // The client is fetched on each call, so each context can reach its own endpoint.
        IfisClient ifisClient = clientProvider.getOn(ctx);
        XmlsoapEnvelope<Header, NovyDokladResponseBody> responseEnvelope = ifisClient.novyDoklad(envelope);
        validateResponse(responseEnvelope);
    }

    private static void validateResponse(XmlsoapEnvelope<Header, NovyDokladResponseBody> responseEnvelope) {
        if (responseEnvelope.body().novyDokladResponse().status()) {
            return;
        }

        // A false status with no chyba element is a malformed reply and ends in
        // NullPointerException with this message.
        Chyba chyba = Objects.requireNonNull(responseEnvelope.body().novyDokladResponse().chyba(), "IFIS response is failed (status=\"false\"), but does not contain <chyba> element");
        // A duplicate-document rejection is accepted, so sending a payment IFIS already holds
        // again does not fail the batch.
        if (chyba.zprava().contains("již v iFIS existuje")) {
            return;
        }

        throw new DataAccessException("IFIS returned failed xml response: %s".formatted(chyba.zprava()), "IFIS response xml");
    }

}
