/*
 * Marks a client session as ended when its HTTP session is destroyed: the record found by the HTTP
 * session id gets an end date of now and is saved back to the repository. A session with no record
 * is only logged at debug, and exceptions from lookup or saving are logged instead of being thrown
 * back to the event publisher.
 */
package cz.sollania.portaro.util.logging.session;

import cz.sollania.portaro.util.logging.ClientSession;
import cz.sollania.portaro.util.logging.ClientSessionRepository;

import java.time.Instant;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

@Slf4j
@RequiredArgsConstructor
public class SessionDestroyedEventListener implements ApplicationListener<HttpSessionDestroyedEvent> {

    @NonNull
    private final ClientSessionRepository clientSessionRepository;

    @Override
    public void onApplicationEvent(@NonNull HttpSessionDestroyedEvent hse) {

        try {
            String httpSessionId = hse.getSession().getId();

            Optional<ClientSession> clientOpt = clientSessionRepository.getByHttpSessionId(httpSessionId);
            if (clientOpt.isPresent()) {

                // The end date is the time this event is handled.
                ClientSession client = clientOpt.get().withEndDate(Instant.now());
                clientSessionRepository.save(client);

            } else {
                log.debug("SessionClient {} is not in repository", httpSessionId);
            }

        } catch (Exception ex) {
            log.error("Error while session destroyed event", ex);
        }
    }
}
