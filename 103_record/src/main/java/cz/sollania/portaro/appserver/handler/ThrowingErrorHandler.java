/*
 * Concrete error handler that never returns: it throws an appserver error exception that carries
 * the appserver's error number and message together with a localized text built from the
 * configured message code. The exception therefore holds a text chosen by this handler rather than
 * only the appserver's own message.
 */
package cz.sollania.portaro.appserver.handler;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.commons.localization.Texts;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;

/**
 * Throws the error with a localized text given by message code.
 */
@RequiredArgsConstructor
public class ThrowingErrorHandler<REQ> implements ConcreteErrorHandler<REQ, Object> {

    @NonNull private final String messageCode;

    @Override
    public Object handle(REQ request, int errorNumber, String errorMessage, Document xml) {
        throw new AppserverErrorResponseException(errorNumber, errorMessage, Texts.ofMessageCoded(messageCode));
    }
}
