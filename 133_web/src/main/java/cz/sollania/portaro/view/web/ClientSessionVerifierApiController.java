/*
 * Handles a POST request asking for the caller's existing client session to be verified, together
 * with a bot flag supplied by the client. The request must already carry a session: the controller
 * checks for one, resolves the servlet request into a WebClientRequest, and hands that to the
 * session updater.
 */
package cz.sollania.portaro.view.web;

import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.logging.ClientSessionByClientRequestUpdater;
import cz.sollania.portaro.web.GenericApiController;
import cz.sollania.portaro.web.client.WebClientRequest;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@RequestMapping("/api/session/verify")
@ResponseBody
@RequiredArgsConstructor
public class ClientSessionVerifierApiController extends GenericApiController {

    @NonNull private final WebResolver<WebClientRequest> webClientRequestWebResolver;
    @NonNull private final ClientSessionByClientRequestUpdater clientSessionByClientRequestUpdater;

    @PostMapping
    public void verify(@RequestParam(name = "bot") final boolean isBot,
                       final HttpServletRequest httpRequest) {
        // getSession(false) returns null instead of creating a session. A request without a
        // session cookie is therefore rejected here, and a brand-new session never gets verified.
        if (httpRequest.getSession(false) == null) {
            throw new MissingClientSessionException("Can not verify session " +
                    "- request does not contain session cookie");
        }
        // The updater works on WebClientRequest, so the raw servlet request has to be resolved
        // first.
        final WebClientRequest clientRequest = webClientRequestWebResolver.resolve(httpRequest);
        clientSessionByClientRequestUpdater.verifySession(clientRequest, isBot);
    }

}
