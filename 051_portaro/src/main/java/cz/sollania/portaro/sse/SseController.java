/*
 * Each GET request gets its own emitter and its own listener on the event bus, and every message
 * is sent as one event named by the message's simple class name. The Runnable returned by
 * subscribe is wired to completion, timeout and error, so the listener is removed when the stream
 * ends.
 */
package cz.sollania.portaro.sse;

import cz.sollania.portaro.eventbus.EventBus;

import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Streams the messages of the event bus to the client as server-sent events (JSON data), from
 * the moment of subscribing until the client disconnects.
 */
@RequestMapping("/api/sse")
@ResponseBody
@RequiredArgsConstructor
public class SseController {

    @NonNull private final EventBus eventBus;

    @GetMapping(produces = MediaType.TEXT_EVENT_STREAM_VALUE)
    public SseEmitter subscribe() {
        // A timeout of 0 means the emitter never times out by itself and lives until the client or
        // an error ends it.
        SseEmitter emitter = new SseEmitter(0L);
        Runnable unsubscribe = eventBus.subscribe(message -> {
            try {
                emitter.send(SseEmitter.event().name(message.getClass().getSimpleName()).data(message, MediaType.APPLICATION_JSON));
            } catch (IOException | IllegalStateException e) {
                // A failed send ends the stream with that error, which in turn runs the onError
                // unsubscribe.
                emitter.completeWithError(e);
            }
        });
        emitter.onCompletion(unsubscribe);
        emitter.onTimeout(unsubscribe);
        emitter.onError(e -> unsubscribe.run());
        return emitter;
    }
}
