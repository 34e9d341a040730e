/*
 * Error handler bound to one request that looks up a concrete handler by the appserver's error
 * number and passes it that request. Numbers with no registered handler go on to the chain
 * unchanged, and because the map is keyed by number each number has at most one handler.
 */
package cz.sollania.portaro.appserver.handler;

import cz.sollania.portaro.appserver.mapping.AppserverErrorChain;
import cz.sollania.portaro.appserver.mapping.AppserverErrorHandler;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;

/**
 * Uses the handler registered for the error number; other errors go on to the chain.
 */
@RequiredArgsConstructor
public class HandlerFindingOrChainingAppserverErrorHandler<REQ, E> implements AppserverErrorHandler<E> {

    @NonNull private final REQ request;
    @NonNull private final Map<Integer, ? extends ConcreteErrorHandler<REQ, ?>> handlers;

    @SuppressWarnings("unchecked")
    @Override
    public E handleError(int errorNumber, String errorMessage, Document xml, AppserverErrorChain<E> chain) {
        ConcreteErrorHandler<REQ, ?> handler = handlers.get(errorNumber);
        if (handler == null) {
            return chain.next(errorNumber, errorMessage, xml);
        }
        // Concrete handlers have a wildcard result type, so their result is cast unchecked to this
        // handler's type; a handler that throws never reaches the cast.
        return (E) handler.handle(request, errorNumber, errorMessage, xml);
    }
}
