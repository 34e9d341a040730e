/*
 * Estimates whether a web request comes from a human: 1 means human, -1 means software or an
 * institution, and 0 means unknown. It first checks the request's own initiator user. If that
 * gives no answer, it falls back to the evided initiators of all request events in the active
 * client session found by the request's HTTP session id.
 */
package cz.sollania.portaro.util.logging;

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

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserCheckingBotFinder implements BotProbabilityProvider {

    @NonNull
    private final ClientSessionRepository onlyActiveClientRepository;

    @Override
    public double getHumanProbability(@NonNull WebClientRequest clientRequest) {

        if (clientRequest.getInitiatorUser() instanceof Person) {
            return 1;
        }

        if (clientRequest.getInitiatorUser() instanceof Software) {
            return -1;
        }

        if (clientRequest.getInitiatorUser() instanceof Institution) {
            return -1;
        }

        // Reached only when the initiator is none of the three user kinds checked above.
        Optional<String> httpSessionId = clientRequest.getHttpSessionId();

        if (httpSessionId.isEmpty()) {
            return 0;
        }

        Optional<ClientSession> activeClientSessionOpt = onlyActiveClientRepository.getByHttpSessionId(httpSessionId.get());

        if (activeClientSessionOpt.isEmpty()) {
            return 0;
        }

        // The users are collected into a set, so the order of events does not matter. The checks
        // below give Person precedence: a session whose events include both a Software and a
        // Person yields 1.
        Set<BasicUser> evidedUsers = activeClientSessionOpt.get().getRequestEvents().stream()
                .map(ClientRequest::getInitiatorUser)
                .filter(BasicUser::isEvided)
                .collect(Collectors.toSet());

        if (evidedUsers.stream().anyMatch(user -> user instanceof Person)) {
            return 1;
        }

        if (evidedUsers.stream().anyMatch(user -> user instanceof Software)) {
            return -1;
        }

        if (evidedUsers.stream().anyMatch(user -> user instanceof Institution)) {
            return -1;
        }

        return 0;
    }
}
