/*
 * Marks the end of a client session record when Spring Security reports that an HTTP session was
 * destroyed. The session id from the event is used to look up the matching record in
 * ClientSessionRepository. If a record is found, the version returned by withEndDate, stamped with
 * the current instant, is saved back; otherwise only a debug line is logged.
 */
package cz.sollania.portaro.app.webutil;

import cz.sollania.portaro.logging.ClientSessionRepository;

import java.time.Instant;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationListener;
import org.springframework.security.web.session.HttpSessionDestroyedEvent;

@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Slf4j
public class SessionDestroyedEventListener implements ApplicationListener<HttpSessionDestroyedEvent> {

    @NonNull ClientSessionRepository clientSessionRepository;

    @Override
    public void onApplicationEvent(@NonNull HttpSessionDestroyedEvent hse) {
        try{
            var httpSessionId = hse.getSession().getId();

            var clientOpt = clientSessionRepository.getByHttpSessionId(httpSessionId);
            if(clientOpt.isPresent()){
                // The end time is the moment this event is handled, and it persists only because
                // the result of withEndDate is passed to save.
                var client = clientOpt.get().withEndDate(Instant.now());
                clientSessionRepository.save(client);
            }
            else
                log.debug("SessionClient {} is not in repository", httpSessionId);
        }
        catch (Exception ex){
            // Any exception is logged and swallowed, so a failed lookup or save never propagates
            // out of the listener.
            log.error("Error while session destroyed event", ex);
        }
    }
}
