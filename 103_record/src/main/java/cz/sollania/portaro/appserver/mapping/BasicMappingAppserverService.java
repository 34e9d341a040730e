/*
 * Turns the raw string answer of the appserver service into a JDOM document. It routes the
 * document to the response handler, or to the error handler when the root is an error element. The
 * error handler gets a chain whose only step throws an AppserverErrorResponseException with the
 * native message, so any error the handler passes on ends as that exception. The two-argument call
 * sends every error straight to that chain.
 */
package cz.sollania.portaro.appserver.mapping;

import cz.sollania.portaro.appserver.AppserverErrorResponseException;
import cz.sollania.portaro.appserver.AppserverService;
import cz.sollania.portaro.appserver.AppserverUtils;
import cz.sollania.portaro.appserver.XmlAppserverRequest;
import cz.sollania.portaro.commons.localization.Texts;

import java.io.IOException;
import java.io.StringReader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Parses the answer of the appserver service; a root element "error" is an error answer (see
 * {@link AppserverUtils}).
 */
@RequiredArgsConstructor
public class BasicMappingAppserverService implements MappingAppserverService {

    @NonNull private final AppserverService appserverService;

    @Override
    public <T> T call(@NonNull XmlAppserverRequest request, @NonNull AppserverResponseHandler<T> responseHandler) {
        return call(request, responseHandler, (errorNumber, errorMessage, xml, chain) -> chain.next(errorNumber, errorMessage, xml));
    }

    @Override
    public <T> T call(@NonNull XmlAppserverRequest request, @NonNull AppserverResponseHandler<T> responseHandler, @NonNull AppserverErrorHandler<T> errorHandler) {
        String response = appserverService.call(request);
        Document document = parse(request, response);
        Element root = document.getRootElement();
        if (AppserverUtils.isErrorElement(root)) {
            // An error answer without a number is reported as 0.
            int errorNumber = AppserverUtils.findErrorNumber(root).orElse(0);
            String errorMessage = AppserverUtils.findErrorMessage(root);
            // The last chain step always throws, so this lambda never returns a value.
            return errorHandler.handleError(errorNumber, errorMessage, document, (number, message, xml) -> {
                throw new AppserverErrorResponseException(number, message, Texts.ofNative(message));
            });
        }
        return responseHandler.mapResponse(document);
    }

    private static Document parse(XmlAppserverRequest request, String response) {
        // A blank answer, even one made only of whitespace, skips the parser.
        if (response.isBlank()) {
            // empty answer (e.g. of a write) is an empty document
            return new Document(new Element("response"));
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            // Entity references are left unexpanded while the answer is parsed.
            builder.setExpandEntities(false);
            return builder.build(new StringReader(response));
        } catch (JDOMException | IOException e) {
            // A parse failure becomes unchecked, with the request's method, path and parameters in
            // the message, e.g. "Cannot parse appserver response of GET /x: ...".
            throw new IllegalStateException("Cannot parse appserver response of %s: %s".formatted(request, e.getMessage()), e);
        }
    }
}
