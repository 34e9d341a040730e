/*
 * Reclassifies a stored client session as bot or human. It finds the session by the request's HTTP
 * session id, ORs the BotFinder verdict with the client-side test result, and saves a copy that
 * carries the new bot flag.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.web.bot.BotFinder;
import cz.sollania.portaro.web.client.WebClientRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
public class ClientSessionByClientRequestUpdater {
    private static final Logger log = LoggerFactory.getLogger(ClientSessionByClientRequestUpdater.class);

    @NonNull
    private final ClientSessionRepository clientSessionRepository;
    @NonNull
    private final BotFinder botFinder;

    public void verifySession(WebClientRequest clientRequest, boolean isBotFromClientTest) {
        // Throws IllegalStateException when the request has no HTTP session id or no session is
        // stored for it, so the session must be created before this is called.
        ClientSession currentSession = clientRequest.getHttpSessionId()
                .flatMap(clientSessionRepository::getByHttpSessionId)
                .orElseThrow(() -> new IllegalStateException("Session must exist to be verified"));
        boolean isBotFromServerTest = !botFinder.isProbablyHuman(clientRequest);
        clientSessionRepository.save(currentSession.withBot(isBotFromServerTest || isBotFromClientTest));
    }
}
