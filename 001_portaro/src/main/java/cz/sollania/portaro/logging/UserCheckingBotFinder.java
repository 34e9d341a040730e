/*
 * Estimates whether a web request comes from a human. It returns 1.0 for human, -1.0 for non-human
 * and 0.0 when unknown. The request's own initiator user decides first. Otherwise the active
 * session, found by HTTP session id, is scanned for evided users from earlier requests.
 */
package cz.sollania.portaro.logging;

import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.web.bot.BotProbabilityProvider;
import cz.sollania.portaro.web.client.ClientRequest;
import cz.sollania.portaro.web.client.WebClientRequest;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class UserCheckingBotFinder implements BotProbabilityProvider {

    @NonNull
    private final ClientSessionRepository onlyActiveClientRepository;

    @Override
    public double getHumanProbability(@NonNull final WebClientRequest clientRequest) {
        // Person counts as human, and Software and Institution count as non-human. Both are
        // checked before any session lookup, so the current user always wins.
        if (clientRequest.getInitiatorUser() instanceof Person) {
            return 1.0;
        } else if (clientRequest.getInitiatorUser() instanceof Software || clientRequest.getInitiatorUser() instanceof Institution) {
            return -1.0;
        }

        // With no HTTP session id, or no active session for it, there is no history to judge, so
        // the result is 0.0.
        final Optional<String> httpSessionId = clientRequest.getHttpSessionId();
        if (httpSessionId.isEmpty()) {
            return 0.0;
        }
        final Optional<ClientSession> activeClientSessionOpt = onlyActiveClientRepository.getByHttpSessionId(httpSessionId.get());
        if (activeClientSessionOpt.isEmpty()) {
            return 0.0;
        }

        final Set<BasicUser> evidedUsers = activeClientSessionOpt.get().getRequestEvents().stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided).collect(Collectors.toSet());
        // A Person anywhere in the session outranks Software or Institution. For example, a
        // session with an evided Person and an evided Software user yields 1.0.
        if (evidedUsers.stream().anyMatch(user -> user instanceof Person)) {
            return 1.0;
        } else if (evidedUsers.stream().anyMatch(user -> user instanceof Software)) {
            return -1.0;
        } else if (evidedUsers.stream().anyMatch(user -> user instanceof Institution)) {
            return -1.0;
        }
        return 0.0;
    }

}
