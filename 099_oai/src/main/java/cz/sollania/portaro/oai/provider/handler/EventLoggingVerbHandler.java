/*
 * Wraps another verb handler and records an event for each call: the verb and request text are
 * captured first, the wrapped handler runs under a timer, and a completion event with a short
 * response summary is saved before the result is returned. If the wrapped handler throws, an error
 * event built from the same base data is saved and the exception is rethrown.
 */
package cz.sollania.portaro.oai.provider.handler;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.oai.model.GetRecordResponse;
import cz.sollania.portaro.oai.model.IdentifyResponse;
import cz.sollania.portaro.oai.model.ListIdentifiersResponse;
import cz.sollania.portaro.oai.model.ListRecordsResponse;
import cz.sollania.portaro.oai.model.ListSetsResponse;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class EventLoggingVerbHandler<RES> implements VerbHandler<RES> {

    @NonNull
    private final VerbHandler<RES> target;

    @NonNull
    private final Eventer eventer;

    @Override
    public RES handle(@NonNull OaiCommand command) {
        // Built outside the try so the completion and error events share the same verb and request
        // text.
        Map<String, Object> eventDataBase = Map.of(
            "verb", command.verb().toRequestParam(),
            "request", command.toString()
        );
        try {
            // The timer starts right before delegation, so the duration covers only the wrapped
            // handler and not event saving.
            TimeMeter tm = TimeMeter.start();
            RES result = target.handle(command);
            Map<String, Object> eventData = ListUtil.createNewMapAppending(eventDataBase, "response", createResponse(result, tm.elapsedTimeString()));
            // Saved under an anonymous auth rather than command.currentAuth(), and tied to the
            // command's department.
            eventer.save("oai-server-handling-completion", CurrentAuth.createAsAnonymous(), command.department(), eventData);
            return result;
        } catch (Exception e) {
            eventer.save("oai-server-handling-error", CurrentAuth.createAsAnonymous(), command.department(), Event.createErrorObject(e, eventDataBase));
            // Rethrown so the caller still sees the failure; if saving the error event throws,
            // that exception replaces this one.
            throw e;
        }
    }

    /**
     * A ListRecords result with 50 records gives "OK: 50 records (handled in …)"; unmatched types
     * get only the duration part. Any failure while reading the response is logged and becomes an
     * error string, so a broken summary does not fail the request.
     */
    private String createResponse(RES result, String duration) {
        try {
            StringBuilder sb = new StringBuilder();
            if (result instanceof IdentifyResponse) {
                sb.append("OK");
            } else if (result instanceof ListSetsResponse) {
                sb.append("OK");
            } else if (result instanceof GetRecordResponse getRecordResponse) {
                sb.append("OK: %s".formatted(getRecordResponse.getRecord().header().getIdentifier()));
            } else if (result instanceof ListIdentifiersResponse listIdentifiersResponse) {
                sb.append("OK: %s identifiers".formatted(listIdentifiersResponse.headers().size()));
            } else if (result instanceof ListRecordsResponse listRecordsResponse) {
                sb.append("OK: %s records".formatted(listRecordsResponse.getRecords().size()));
            }
            sb.append(" (handled in %s)".formatted(duration));
            return sb.toString();
        } catch (Exception e) {
            log.error("Cannot serialize OAI response for event data", e);
            return "Response serialization error %s".formatted(e.getMessage());
        }
    }
}
